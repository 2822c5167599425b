// Stand-in for the OAID device-id library (a device service not had here): answers an OAID request.
package b.c.a.a;

public interface c_2 {
    void a(String oaid);

    void b(Exception e);
}

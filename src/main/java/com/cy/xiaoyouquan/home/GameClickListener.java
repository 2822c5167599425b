package com.cy.xiaoyouquan.home;

import b.a.a.e;

/**
 * Receives the tapped game's item when a row is clicked.
 */
public interface GameClickListener {

  void onGameClick(e jsonObject);
}

/*
 * Callback through which menu rows report the MineItem that was tapped.
 */
package com.cy.xiaoyouquan.mine;

interface MineItemListener {

    void onItemClick(MineItem item);
}

/*
 * Lists prize-out modal variants as plain constants in two groups, GAMER_ and VIEWER_, each with
 * nine members.
 */
package com.valnorex.rakuten.shared

/**
 * 景品切れ時モーダルの種類
 */
enum class PRIZEOUT_TYPE {

    GAMER_LIMIT,
    GAMER_NO_STOCK_PO,
    GAMER_NO_STOCK_AUTO_PO,
    GAMER_PO,
    GAMER_AUTO_PO,
    GAMER_CONTINUE_PO_MNT,
    GAMER_AUTO_CONTINUE_PO_MNT,
    GAMER_CONTINUE_PO,
    GAMER_AUTO_CONTINUE_PO,
    /**
     * The viewer group starts here; its first name ends in _PO while GAMER_LIMIT does not, so a
     * prefix swap alone does not map between the groups.
     */
    VIEWER_LIMIT_PO,
    VIEWER_NO_STOCK_PO,
    VIEWER_NO_STOCK_AUTO_PO,
    VIEWER_PO,
    VIEWER_AUTO_PO,
    VIEWER_CONTINUE_PO_MNT,
    VIEWER_AUTO_CONTINUE_PO_MNT,
    VIEWER_CONTINUE_PO,
    VIEWER_AUTO_CONTINUE_PO

}

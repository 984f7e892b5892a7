package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.global.EnumCategory;

/**
 * Carries one set of prize responses and a generation number to a Fragment_Game step, so the work
 * can be posted and run later. All fields are fixed at construction.
 */
public final class PrizesUpdateRunnable implements Runnable {
    public final EnumCategory category;
    public final Fragment_Game game;
    public final ResponseServiceOthers others;
    public final int generation;
    public final ResponseServicePrizes prizes;
    public final ResponseServicePrizesTop top;
    public final int mode;

    public PrizesUpdateRunnable(Fragment_Game game,
                                EnumCategory category, ResponseServicePrizes prizes, ResponseServiceOthers others, ResponseServicePrizesTop top, int generation, int mode) {
        this.mode = mode;
        this.game = game;
        this.category = category;
        this.prizes = prizes;
        this.others = others;
        this.top = top;
        this.generation = generation;
    }

    // mode selects which Fragment_Game step receives the prize data
    @Override
    public final void run() {
        // 0 prepares a single category and 1 prepares categories in order. Any other value,
        // including negative ones, runs the remaining-categories step.
        switch (mode) {
            case 0:
                Fragment_Game.runPrepareCategory(game, category, prizes, others, top, generation);
                break;
            case 1:
                Fragment_Game.runPrepareCategoriesInOrder(game, category, prizes, others, top, generation);
                break;
            default:
                Fragment_Game.runPrepareRemainingCategories(game, category, prizes, others, top, generation);
                break;
        }
    }
}

package com.valnorex.rakuten.shared;

/**
 * One rotation step for the description text. It advances the index, fades the old text out over
 * 300 ms, hands the new text to the end action, and reschedules itself.
 */
class ModalHelper$2 implements Runnable {
    final ModalHelper modalHelper;

    public ModalHelper$2(ModalHelper modalHelper) {
        this.modalHelper = modalHelper;
    }

    public static void updateRotatingText(ModalHelper$2 modalHelper$2, String str) {
        modalHelper$2.setRotatingText(str);
    }

    private void setRotatingText(String str) {
        if (this.modalHelper.descriptionTextView != null) {
            this.modalHelper.descriptionTextView.setText(str);
            this.modalHelper.descriptionTextView.animate().alpha(0.9f).setDuration(300L).start();
        }
    }

    @Override
    public void run() {
        // Wraps around: with 3 texts the index goes 1, 2, 0, 1. The list is never empty here
        // because rotation starts only with two or more entries.
        this.modalHelper.currentDescriptionIndex = (this.modalHelper.currentDescriptionIndex + 1) % this.modalHelper.descriptionTexts.size();
        String str = this.modalHelper.descriptionTexts.get(this.modalHelper.currentDescriptionIndex);
        if (this.modalHelper.descriptionTextView != null) {
            this.modalHelper.descriptionTextView.animate().alpha(0.0f).setDuration(300L).withEndAction(new ModalHelperObjectRunnable(0, this, str)).start();
        }
        if (this.modalHelper.descriptionHandler != null) {
            // Stops once stopAllTimers has nulled the handler.
            this.modalHelper.descriptionHandler.postDelayed(this, 1500L);
        }
    }
}

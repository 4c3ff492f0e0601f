/*
 * End action of the adding-info card's pulse, which starts the finishing card's pulse on the
 * owning load fragment.
 */
package app.group;

class FinishAnimationRunnable implements Runnable {

    final StartAnimationRunnable owner;

    FinishAnimationRunnable(StartAnimationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.playFinishAnimation();
    }
}

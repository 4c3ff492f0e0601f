/*
 * End action of the creating card's pulse. It starts the adding-info card's pulse, with
 * FinishAnimationRunnable chained after it.
 */
package app.group;

class StartAnimationRunnable implements Runnable {

    final GroupLoadFragment owner;

    StartAnimationRunnable(GroupLoadFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.animateScaleThen(owner.addingInfoCard, owner.addingInfoCard, new FinishAnimationRunnable(this));
    }
}

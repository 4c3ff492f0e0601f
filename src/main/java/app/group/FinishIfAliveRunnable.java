/*
 * End action of each finishing-card pulse. It starts another pulse, so the card keeps pulsing
 * until the activity is gone or finishing.
 */
package app.group;

class FinishIfAliveRunnable implements Runnable {

    final GroupLoadFragment owner;

    FinishIfAliveRunnable(GroupLoadFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
            return;
        }

        owner.playFinishAnimation();
    }
}

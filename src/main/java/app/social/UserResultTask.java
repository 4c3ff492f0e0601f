/*
 * Runs on the main looper and picks the callback method from one flag. MemberRequestTask passes
 * its refresh flag, so a follow ends in onSuccess and an unfollow in onRemoved.
 */
package app.social;

import zalnovel.model.User;

class UserResultTask implements Runnable {
    final boolean success;
    final UserRequests.Callback callback;
    final User user;

    UserResultTask(boolean success, UserRequests.Callback callback, User user) {
        this.success = success;
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void run() {
        if (success) {
            callback.onSuccess(user);
        } else {
            callback.onRemoved(user);
        }
    }
}

package app.social;

/**
 * Delivers the error signal to the host's callback.
 */
class EmptyDeliverTask implements Runnable {

    final ContactSuggestionLoader host;

    EmptyDeliverTask(ContactSuggestionLoader host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Signals failure with no code or message.
        host.callback.onFailure();
    }
}

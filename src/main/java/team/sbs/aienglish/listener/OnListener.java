package team.sbs.aienglish.listener;

/**
 * Two-method callback pairing an open event with a close event.
 */
public interface OnListener {
    void open();
    void close();
}

package team.sbs.aienglish.listener;

/**
 * Single-method callback telling an implementer that some info has changed.
 */
public interface OnChangeInfo {
    public void changeInfo();
}

package team.sbs.aienglish.listener;

/**
 * Has the same showLogs signature as ShowLogs, so one class implementing both satisfies them with
 * a single method.
 */
public interface ShowLogsChatWithPartner {
    public void showLogs();
}

package team.sbs.aienglish.listener;

public interface ShowLogs {
    /**
     * Same signature as ShowLogsChatWithPartner.showLogs, but a distinct type.
     */
    public void showLogs();
}

/*
 * Holds the row's values in memory with one getter and setter per field. The class checks, derives
 * and resets nothing, so any comparison with the server limits or with lastDate is made by the
 * code that reads and writes it.
 */
package storage;

/**
 * The one DAILY_LIMIT row: the limits the server allows per day and the counts used locally
 * since LAST_DATE.
 */
public class DailyLimit {
    private int id;
    /**
     * Ints default to 0 and Strings to null until set, so an object not filled from a row reads as
     * zero limits and no date.
     */
    private int serverPhotoLimit;
    private int serverPdfLimit;
    private int serverVideoLimit;
    private int localPhotoLimit;
    private int localPdfLimit;
    private int localVideoLimit;
    /**
     * Kept as text; its format and how it is compared are decided by whoever stores it.
     */
    private String lastDate;
    private String notificationWorkerId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerPhotoLimit() {
        return serverPhotoLimit;
    }

    public void setServerPhotoLimit(int serverPhotoLimit) {
        this.serverPhotoLimit = serverPhotoLimit;
    }

    public int getServerPdfLimit() {
        return serverPdfLimit;
    }

    public void setServerPdfLimit(int serverPdfLimit) {
        this.serverPdfLimit = serverPdfLimit;
    }

    public int getServerVideoLimit() {
        return serverVideoLimit;
    }

    public void setServerVideoLimit(int serverVideoLimit) {
        this.serverVideoLimit = serverVideoLimit;
    }

    public int getLocalPhotoLimit() {
        return localPhotoLimit;
    }

    public void setLocalPhotoLimit(int localPhotoLimit) {
        this.localPhotoLimit = localPhotoLimit;
    }

    public int getLocalPdfLimit() {
        return localPdfLimit;
    }

    public void setLocalPdfLimit(int localPdfLimit) {
        this.localPdfLimit = localPdfLimit;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public void setLocalVideoLimit(int localVideoLimit) {
        this.localVideoLimit = localVideoLimit;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getNotificationWorkerId() {
        return notificationWorkerId;
    }

    public void setNotificationWorkerId(String notificationWorkerId) {
        this.notificationWorkerId = notificationWorkerId;
    }
}

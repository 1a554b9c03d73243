package proto;

/** Tracker request numbers: 1 lists trackers, 4 sets a tracker's project association. */
public enum TrackerRequestType {
    GET_TRACKERS(1), SET_ASSOCIATION(4);

    public final int number;

    TrackerRequestType(int number) {
        this.number = number;
    }
}

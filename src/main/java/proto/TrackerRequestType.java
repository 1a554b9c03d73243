/*
 * The ordinals here, 0 and 1, differ from the 1 and 4 that TrackerRequest.type holds.
 */
package proto;

/** Tracker requests; TrackerRequest.type numbers them 1 (list trackers) and 4 (set a tracker's project association). */
public enum TrackerRequestType {
    GET_TRACKERS, SET_ASSOCIATION
}

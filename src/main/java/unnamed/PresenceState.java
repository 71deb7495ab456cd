/*
 * Mutable holder for four integer presence fields. Its setters return the same object, so updates
 * can be chained and passed straight to publishing.
 */
package unnamed;

@SuppressWarnings("WeakerAccess")
public class PresenceState {

    private int basicState;
    private int activity;
    private int rpid;
    private int note;

    public PresenceState(int status, int act, int rpid, int note) {
        basicState = status;
        activity = act;
        this.rpid = rpid;
        this.note = note;
    }

    public int getBasicState() {
        return basicState;
    }

    public PresenceState setBasicState(int basicState) {
        this.basicState = basicState;
        return this;
    }

    public int getActivity() {
        return activity;
    }

    public PresenceState setActivity(int activity) {
        this.activity = activity;
        return this;
    }

    public int getNote() {
        return note;
    }

    public PresenceState setRpid(int rpid) {
        this.rpid = rpid;
        return this;
    }

    public PresenceState setNote(int note) {
        this.note = note;
        return this;
    }

    @Override
    public String toString() {
        // Joins the four fields with single spaces in the order basic state, activity, rpid, note,
        // so (2, 11, 0, 1) gives "2 11 0 1". SipClient publishes this string as both the presence
        // note and the status text.
        return String.valueOf(basicState)
               .concat(" ")
               .concat(String.valueOf(activity))
               .concat(" ")
               .concat(String.valueOf(rpid))
               .concat(" ")
               .concat(String.valueOf(note));
    }
}

package h4;

/** Base of the Play-services style clients: c(method, call) runs a call and returns its result holder. */
public class e_2 {
    /** Runs the call (kind 0: read) and returns it, so a listener can be added with a(..). */
    public d6.f_2 c(int method, d6.f_2 call) {
        return call;
    }
}

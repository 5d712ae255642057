// Stand-in support: builds the ResponseData answers of the peer stand-in (code 0 success, 1 failure).
package peerstandin.support;

import com.quatatec.utils.responseinfo.ResponseData;

public final class Answers {

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    private Answers() {
    }

    public static <T> ResponseData<T> ok(T data) {
        ResponseData<T> r = new ResponseData<>();
        r.setCode(SUCCESS);
        r.setMessage("success");
        r.setData(data);
        return r;
    }

    public static <T> ResponseData<T> fail(String message) {
        ResponseData<T> r = new ResponseData<>();
        r.setCode(FAILED);
        r.setMessage(message);
        return r;
    }

    /** ok(data) if data is not null, otherwise fail(message). */
    public static <T> ResponseData<T> okOrFail(T data, String message) {
        return data == null ? fail(message) : ok(data);
    }
}

package prinodor.convert;

import com.heytap.epona.Response;

public class ResponseConverter implements Converter {

    @Override
    public Object convert(Object old) {
        // Only the imported Response type is accepted here.
        return convertResponse((Response) old);
    }

    public com.oplus.epona.Response convertResponse(Response response) {
        // When u() holds, the s() payload is rewrapped through v().
        if (response.u()) {
            return com.oplus.epona.Response.v(response.s());
        } else {
            // If p(Exception.class) throws, that exception is carried over through q; otherwise
            // the t() value goes through r.
            try {
                response.p(Exception.class);
            } catch (Exception e) {
                return com.oplus.epona.Response.q(e);
            }
            return com.oplus.epona.Response.r(response.t());
        }
    }
}

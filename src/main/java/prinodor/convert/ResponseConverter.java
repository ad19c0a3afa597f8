package prinodor.convert;

import com.heytap.epona.Response;

public class ResponseConverter implements Converter {

    @Override
    public Object convert(Object old) {
        // Only the imported Response type is accepted here.
        return convertResponse((Response) old);
    }

    public com.oplus.epona.Response convertResponse(Response response) {
        // A successful response's bundle is rewrapped as is.
        if (response.isSuccessful()) {
            return com.oplus.epona.Response.newResponse(response.getBundle());
        } else {
            // If checkThrowable(Exception.class) throws, that exception is carried over;
            // otherwise the message is.
            try {
                response.checkThrowable(Exception.class);
            } catch (Exception e) {
                return com.oplus.epona.Response.errorResponse(e);
            }
            return com.oplus.epona.Response.errorResponse(response.getMessage());
        }
    }
}

package prinodor.convert;

import com.oplus.epona.Request;

public class RequestConverter implements Converter {

    @Override
    public Object convert(Object old) {
        // The argument must be the imported Request type.
        return convertRequest((Request) old);
    }

    public com.heytap.epona.Request convertRequest(Request request) {
        // Only the component and action names are copied by the builder. The bundle is set
        // separately afterwards through putBundle().
        com.heytap.epona.Request convertRequest = new com.heytap.epona.Request.Builder().
                setComponentName(request.getComponentName()).setActionName(request.getActionName()).build();
        convertRequest.putBundle(request.getBundle());
        return convertRequest;
    }
}

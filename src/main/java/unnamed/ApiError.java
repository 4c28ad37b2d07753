/*
 * An error from the API with a code, message and HTTP status, extra exception fields, more info, a
 * list of details and a duration.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ApiError {
    public final int code;
    public final String message;
    public final int statusCode;
    public final Map<String, String> exceptionFields;
    public final String moreInfo;
    public final List<ApiErrorDetail> details;
    /**
     * duration is the only field that isn't final, so it can be filled in after construction
     * through setDuration.
     */
    public String duration;

    public ApiError(final int code, final String message, final int statusCode, final Map<String, String> exceptionFields,
                    final String moreInfo, final List<ApiErrorDetail> details, final String duration) {
        this.code = code;
        this.message = message;
        this.statusCode = statusCode;
        this.exceptionFields = exceptionFields;
        this.moreInfo = moreInfo;
        this.details = details;
        this.duration = duration;
    }

    public void setDuration(final String duration) {
        this.duration = duration;
    }
}

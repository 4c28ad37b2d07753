/*
 * Converts an error transfer object from the chat client's API into an ApiError, mapping each
 * nested detail with toErrorDetail and copying the remaining fields unchanged.
 */
package unnamed;

import io.getstream.chat.android.client.api2.model.dto.ErrorDetailDto;
import io.getstream.chat.android.client.api2.model.dto.ErrorDto;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ErrorMapperKt {
    public static final ApiError toError(final ErrorDto errorDto) {
        // checkNotNullParameter throws at once on a null receiver, before any getter runs.
        Intrinsics.checkNotNullParameter(errorDto, "<this>");
        final int code = errorDto.getCode();
        final String message = errorDto.getMessage();
        final int statusCode = errorDto.getStatusCode();
        final Map<String, String> exceptionFields = errorDto.getException_fields();
        final String moreInfo = errorDto.getMore_info();
        final List<ErrorDetailDto> details = errorDto.getDetails();
        // Presizes the list to the details' size, or to 10 when the size cannot be read from the
        // iterable.
        final List<ApiErrorDetail> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(details, 10));
        for (final ErrorDetailDto detail : details) {
            list.add(toErrorDetail(detail));
        }
        final ApiError apiError = new ApiError(code, message, statusCode, exceptionFields, moreInfo, list, "");
        // Duration is not a constructor argument, so it is copied by setter after construction.
        apiError.setDuration(errorDto.getDuration());
        return apiError;
    }

    public static final ApiErrorDetail toErrorDetail(final ErrorDetailDto errorDetailDto) {
        Intrinsics.checkNotNullParameter(errorDetailDto, "<this>");
        return new ApiErrorDetail(errorDetailDto.getCode(), errorDetailDto.getMessages());
    }
}

package unnamed;

import io.getstream.chat.android.client.api2.model.dto.ErrorDetailDto;
import io.getstream.chat.android.client.api2.model.dto.ErrorDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ErrorMapperKt {
    public static final ApiError toError(final ErrorDto errorDto) {
        Intrinsics.checkNotNullParameter(errorDto, "<this>");
        final int code = errorDto.getCode();
        final String message = errorDto.getMessage();
        final int statusCode = errorDto.getStatusCode();
        final Map<String, String> exception_fields = errorDto.getException_fields();
        final String more_info = errorDto.getMore_info();
        final List<ErrorDetailDto> details = errorDto.getDetails();
        final ArrayList list = new ArrayList<ApiErrorDetail>(CollectionUtils.collectionSizeOrDefault(details, 10));
        final Iterator<ErrorDetailDto> iterator = details.iterator();
        while (iterator.hasNext()) {
            list.add(toErrorDetail(iterator.next()));
        }
        final ApiError apiError = new ApiError(code, message, statusCode, exception_fields, more_info, (List) list, null, 64, null);
        apiError.setDuration(errorDto.getDuration());
        return apiError;
    }

    public static final ApiErrorDetail toErrorDetail(final ErrorDetailDto errorDetailDto) {
        Intrinsics.checkNotNullParameter(errorDetailDto, "<this>");
        return new ApiErrorDetail(errorDetailDto.getCode(), errorDetailDto.getMessages());
    }
}

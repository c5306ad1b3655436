package http;

import datasource.Mapper;
import errors.ApiException;

/** The answer to one request: the body, turned into a T by the mapper, or the failure. */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(ApiException exception);

    Mapper<String, T> getMapper();
}

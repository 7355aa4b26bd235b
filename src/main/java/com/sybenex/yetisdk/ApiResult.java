/*
 * Holds the outcome of one API call as optional data and error objects; a non-null error alone
 * means failure, whether or not data is also set.
 */
package com.sybenex.yetisdk;

class ApiResult {
    private static final String logTag = "h";
    private ErrorObject data;
    private ErrorObject error;

    public ApiResult(ErrorObject data, ErrorObject error) {
        this.data = data;
        this.error = error;
    }

    private ErrorObject toJson() {
        ErrorObject json = new ErrorObject();
        boolean isSuccess = true;
        if (this.data != null) {
            json.put("data", this.data);
        }
        if (this.error != null) {
            json.put("error", this.error);
            isSuccess = false;
        }
        // Output of toJsonString: data and error appear only when set, plus result, so an error
        // with no data gives error and result false.
        json.put("result", isSuccess);
        return json;
    }

    public ErrorObject getData() {
        return this.data;
    }

    public ErrorObject getError() {
        return this.error;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public boolean isSuccess() {
        return this.error == null;
    }

    public String toJsonString() {
        return this.toJson().toString();
    }
}

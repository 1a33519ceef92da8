// Stand-in for the Samsung Health data SDK's HealthResultHolder (a device SDK, absent here): a pending
// result that can be awaited or delivered to a listener.
package com.samsung.android.sdk.healthdata;

public interface HealthResultHolder<T extends HealthResultHolder.BaseResult> {

    interface ResultListener<T> {
        void onResult(T result);
    }

    class BaseResult {
        public static final int STATUS_SUCCESSFUL = 1;

        private final int status;

        public BaseResult(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    void setResultListener(ResultListener<T> listener);

    T await();
}

/*
 * Stand-in for xUtils 3's callback types (org.xutils, not served by the registry): the result callback
 * the app hands to x.http() and x.image(), and the exception a cancelled request reports.
 */
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** What x.http().post/get and x.image().loadDrawable return. */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}

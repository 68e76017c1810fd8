/* Stand-in (stubs/) for the host phone app's widget library: something that shows list items or pages and takes their clicks. */
package uilib.components.item;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import tcs.ListItemModel;

public interface ItemView<T> {

    default void updateView(T item) {
    }

    default void onItemClick(ListItemModel item, int position) {
    }

    default void setPositionListener(ListItemModel item, int position) {
        onItemClick(item, position);
    }

    default View getContentView() {
        return null;
    }

    default View findViewById(int id) {
        View content = getContentView();
        return content == null ? null : content.findViewById(id);
    }

    default void onCreate() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onDetach() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onMessage(Message msg) {
    }

    default void loadData() {
    }

    default void startLoading() {
    }

    default void onLoadError() {
    }

    default void stopLoading() {
    }

    default boolean shouldInterceptBack() {
        return false;
    }

    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    default boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

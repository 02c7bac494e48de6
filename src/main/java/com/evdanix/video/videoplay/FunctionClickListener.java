/*
 * Handles taps on the function list shown by FunctionFragment, choosing an action from the tapped
 * entry's classify value and content string. Entries with classify 2 open their content as a page
 * in VideoWebActivity; entries with classify 1 run download, feedback, course access or share,
 * through the hosting VideoPlayActivity or CourseAccessManager. The feedback branch reads the
 * per-user daily submit count that Pop_complain writes to SpUtils, and refuses to open the form
 * once that count reaches 3.
 */
package com.evdanix.video.videoplay;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evdanix.video.AppResources;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.VideoWebActivity;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.base.BaseAdapter;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;

/**
 * Reads the fragment's list again on each tap, so the position must index the list the adapter
 * currently shows.
 */
class FunctionClickListener implements BaseAdapter.OnItemClickListener {

    /**
     * Shared with the fragment: its list, context and activity are read at tap time, and the
     * activity is cast to VideoPlayActivity for the download, feedback and course actions.
     */
    final FunctionFragment fragment;

    FunctionClickListener(FunctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (fragment.list.get(position).getClassify() == 2) {
            Intent intent = new Intent(
                    fragment.getContext(),
                    VideoWebActivity.class);
            // The entry's content string is passed under the qqUrl extra as the address to load.
            intent.putExtra("qqUrl",
                    fragment.list.get(position).getContent());
            fragment.getActivity().startActivity(intent);
        } else if (fragment.list.get(position).getClassify() == 1) {
            // Classify 1 entries name their action by matching content against DownloadActions
            // constants; content matching none of them does nothing.
            if (fragment.list.get(position).getContent().equals(
                    DownloadActions.DOWNLOAD)) {//下载
                ((VideoPlayActivity) fragment.getActivity()).download();
            } else if (fragment.list.get(position).getContent().equals(
                    DownloadActions.COMPLAIN)) {//反馈
                // Any exception thrown while checking the limit is caught and dropped, so the tap
                // then shows neither the toast nor the form.
                try {

                    // Keys are built from the user id: id+"date" holds the time of the last submit
                    // and the bare id holds that day's count. If the stored time is not today, the
                    // old count is ignored and the form opens.
                    if (NetworkUtils.isSameDay(SpUtils
                            .getLong(
                                    fragment.getContext(),
                                    ((VideoPlayActivity) fragment.getActivity()).userVideoInfo
                                            .getUserId() + "date", 0))) {

                        // Limit of 3 per day: a stored count of 2 opens the form, while a count of
                        // 3 shows the limit toast instead.
                        if (SpUtils
                                .getInt(
                                        fragment.getContext(),
                                        ((VideoPlayActivity) fragment.getActivity()).userVideoInfo
                                                .getUserId() + "", 0) >= 3) {
                            ToastUtils
                                    .show(fragment.getContext(),
                                            fragment.getContext()
                                                    .getString(
                                                            AppResources.StringResources.video_complain_submit_countmax_toast),
                                            Toast.LENGTH_SHORT);

                        } else {
                            ((VideoPlayActivity) fragment.getActivity())
                                    .showComplainPop();
                        }
                    } else {
                        ((VideoPlayActivity) fragment.getActivity())
                                .showComplainPop();
                    }

                } catch (Exception e) {

                }
            } else if (fragment.list.get(position).getContent().equals(
                    DownloadActions.COURSE_ACCESS)) {
                // Course details come from fields of the playing activity, with the user type
                // looked up through CourseAccessManager.
                CourseAccessManager.getInstance().openCourse(
                        fragment.getContext(), 3, ((VideoPlayActivity) fragment.getActivity()).videoName,
                        ((VideoPlayActivity) fragment.getActivity()).coursepicurl,
                        ((VideoPlayActivity) fragment.getActivity()).int_id,
                        ((VideoPlayActivity) fragment.getActivity()).courseId,
                        ((VideoPlayActivity) fragment.getActivity()).sku,
                        CourseAccessManager.getInstance().getUserType(fragment.getContext()));
            } else if (fragment.list.get(position).getContent().equals(
                    DownloadActions.SHARE)) {
                CourseAccessManager.getInstance().openFunction(
                        fragment.getContext(), CourseAccessManager.FUNCTION_SHARE, null, null);
            }
        }
    }
}

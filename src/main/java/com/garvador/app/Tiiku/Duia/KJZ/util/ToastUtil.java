/*
 * Gives app code the video module's toast helpers under this name.
 */
package com.garvador.app.Tiiku.Duia.KJZ.util;

import com.evdanix.video.utils.ToastUtils;

public class ToastUtil extends ToastUtils {
}

/*
 * Turns a throwable into a short message for the user. The message is in Arabic when the default
 * locale's language starts with "ar" and in English otherwise. The exception type chooses the
 * text: setup failure, no connection, timeout, HTTP error split by status code, or a generic
 * fallback.
 */
package com.solvidor.tv.core.ui

import com.solvidor.tv.core.network.BackendConfigurationException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

import retrofit2.HttpException

fun Throwable.toUserFacingMessage(): String {
    // The locale is read on each call, so a language change affects the next message.
    val isArabic = Locale.getDefault().language.startsWith("ar")
    return when (this) {
        is BackendConfigurationException -> {
            if (isArabic) {
                "تعذر تهيئة التطبيق على هذا الجهاز الآن. حاول مرة أخرى بعد قليل."
            } else {
                "The app could not finish setup on this device right now. Please try again shortly."
            }
        }
        is UnknownHostException,
        is ConnectException -> {
            if (isArabic) {
                "تعذر الاتصال. تحقق من اتصال الإنترنت لديك ثم حاول مرة أخرى."
            } else {
                "Unable to connect. Please check your internet connection and try again."
            }
        }
        is SocketTimeoutException -> {
            if (isArabic) {
                "الاتصال بطيء حالياً. تحقق من الإنترنت لديك أو حاول مرة أخرى بعد قليل."
            } else {
                "The connection is slow right now. Please check your internet or try again shortly."
            }
        }
        is HttpException -> {
            // Codes of 500 and above, such as 503, get the service-unavailable text. Lower codes,
            // such as 404, get the general load-failure text.
            if (code() >= 500) {
                if (isArabic) {
                    "الخدمة غير متاحة مؤقتاً. سنعرض آخر محتوى محفوظ إن وجد، وحاول مرة أخرى بعد قليل."
                } else {
                    "The service is temporarily unavailable. Cached content will be shown when available; please try again shortly."
                }
            } else {
                if (isArabic) {
                    "تعذر تحميل البيانات في الوقت الحالي. حاول مرة أخرى بعد قليل."
                } else {
                    "The app could not load data right now. Please try again shortly."
                }
            }
        }
        else -> {
            // Every other throwable lands here, including failures that did not come from the
            // network.
            if (isArabic) {
                "حدث خطأ أثناء تحميل البيانات. حاول مرة أخرى."
            } else {
                "Something went wrong while loading data. Please try again."
            }
        }
    }
}

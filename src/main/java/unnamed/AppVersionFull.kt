package unnamed

fun getAppVersionFull(): String = appVersionFull

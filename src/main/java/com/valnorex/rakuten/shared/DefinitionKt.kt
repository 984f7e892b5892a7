@file:JvmName("DefinitionKt")

package com.valnorex.rakuten.shared

// HTTPレスポンス：ステータスキー
const val WEBAPI_PARAMKEY_RESULT : String  = "result"
// HTTPレスポンス：パラメーターキー、UUID
const val WEBAPI_PARAMKEY_UUID : String  = "uuid"
// HTTPレスポンス：パラメーターキー、バージョン
const val WEBAPI_PARAMKEY_VERSION : String  = "version"
// HTTPレスポンス：パラメーターキー、ユーザーパス
const val WEBAPI_PARAMKEY_USERPASS : String  = "user_pass"


// ポーリングのインターバル時間(単位:秒)
const val POLLING_INTERVAL = 10.0
// ポーリングのインターバル時間(単位:秒)
const val POLLING_INTERVAL_SERVICE_LIST = 30.0

// OEM名
const val OEM_NAME = "noc"

// ジョイスティック機種
val JOYSTICK_MACHINES = listOf(
    MACHINES.TRIPLE_MANSAMA,
    MACHINES.PP_M2,
    MACHINES.PP_M3,
    MACHINES.PP_M3_ALLINONE,
    MACHINES.DECACRE,
    MACHINES.GEMINI,
    MACHINES.TRIPLE_TWIN,
    MACHINES.TRIPLE,
    MACHINES.DUET,
    MACHINES.TRIPLE_AIR_CATCH,
    MACHINES.DUET_AIR_CATCH,
    MACHINES.RAKUCHALE,
    MACHINES.MINICRE,
    MACHINES.CLENA2_QUEEN,
    MACHINES.TWIN_GEMINI,
    MACHINES.TRIPLE_CRANE_WAVE,
)

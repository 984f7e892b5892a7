/*
 * Maps integer machine-type IDs to enum constants; the IDs are not contiguous, and unknown IDs
 * resolve to UFO.
 */
package com.valnorex.rakuten.shared

/**
 * 機種識別ID
 */
enum class MACHINES(val value: Int) {

    UFO(1),
    TRIPLE_MANSAMA(4),
    DECACRE(5),
    GONE(6),
    CLENA_FLEX(7),
    POCHITORE(8),
    GEMINI(9),
    PP_M2(11),
    PP_M3(13),
    TRIPLE_TWIN(14),
    PP_M3_ALLINONE(15),
    TRIPLE_AIR_CATCH(18),
    DUET_AIR_CATCH(19),
    TRIPLE(20),
    DUET(21),
    RAKUCHALE(22),
    MINICRE(23),
    CLENA2_QUEEN(24),
    TWIN_GEMINI(25),
    MINITECH(26),
    TRIPLE_CRANE_WAVE(27);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): MACHINES {
            // Unmatched values return UFO rather than null, including gaps such as 2, 3, 10, 12,
            // 16 and 17, so callers cannot tell an unknown ID from UFO (1).
            return values().find { it.value == value } ?: UFO
        }
    }
}

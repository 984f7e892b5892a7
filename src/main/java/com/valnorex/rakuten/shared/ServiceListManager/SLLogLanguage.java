/*
 * Chooses which of two message texts the debugger's bilingual log prints.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

enum SLLogLanguage {
    JP,
    KR;

}

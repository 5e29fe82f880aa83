/*
 * Declares an empty package-private class whose only member is a no-argument constructor.
 */
package com.fendavik.view.effects;

class DefaultReportEffectGenerator$1 {
    DefaultReportEffectGenerator$1() {
    }
}

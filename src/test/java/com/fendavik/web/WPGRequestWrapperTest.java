/*
 * Checks three things about WPGRequestWrapper. A header set on it overrides the wrapped request's
 * value, and it is found whatever the case of the name. Headers that were never set come from the
 * wrapped request.
 */
package com.fendavik.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class WPGRequestWrapperTest {

    @Test
    public void headerThatWasSetWinsAndOthersComeFromTheWrappedRequest() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Accept", "text/html");
        request.addHeader("Referer", "/demo/report.jsp");
        WPGRequestWrapper wrapper = new WPGRequestWrapper(request);
        wrapper.setHeader("Referer", "/demo/effects.jsp");
        assertEquals("/demo/effects.jsp", wrapper.getHeader("Referer"));
        // The lower-case name finds the header that was set as Referer.
        assertEquals("/demo/effects.jsp", wrapper.getHeader("referer"));
        assertEquals("text/html", wrapper.getHeader("Accept"));
    }
}

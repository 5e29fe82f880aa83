import java.util.Collections;

import org.springframework.mock.web.MockHttpServletRequest;

/** The settings and web app class loader that the tests run the host in, and a look at one cell of a page. */
public class SampleApp {
    static {
        // installed once: the loader reads app.root each time it is asked
        ReportHost.useWebAppClassLoader();
    }

    static void use(String appRoot) {
        System.setProperty("app.root", appRoot);
        System.setProperty("app.name", "/demo");
        System.setProperty("db.url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'example/demo.sql'");
    }

    /** The page of a report file with region=North. */
    static String show(String reportFile, MockHttpServletRequest request) throws Exception {
        return ReportHost.showReport(reportFile, Collections.singletonMap("region", "North"), request);
    }

    /** The td of the cell, from its tag to its end. */
    static String cell(String page, String name) {
        int start = page.indexOf("<td id=\"report1_" + name + "\"");
        return page.substring(start, page.indexOf("</td>", start));
    }
}

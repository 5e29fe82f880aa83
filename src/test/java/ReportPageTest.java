/*
 * Renders example/report.json once with region North and keeps the page. It then runs the page's
 * refreshes through ReportHost.loadRefreshes, with the live refresh's call argument rewritten to
 * region South. The tests check the markup cell by cell for define-phase shaping, calculated-phase
 * widgets and the hidden refresh row. They also check what each refresh returned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The sample report through both phases of the effects, and the refreshes its page starts. */
public class ReportPageTest {
    private static String page;
    private static Map<String, JSONObject> refreshes;

    @BeforeClass
    public static void showSample() throws Exception {
        SampleApp.use("example");
        MockHttpServletRequest request = new MockHttpServletRequest();
        page = SampleApp.show("example/report.json", request);
        // the page asks for the live cell again with another region
        refreshes = ReportHost.loadRefreshes(page.replace("live_refresh({});", "live_refresh({\"region\":\"South\"});"), request);
    }

    private static String cell(String name) {
        return SampleApp.cell(page, name);
    }

    @Test
    public void defineEffectsShapeTheReport() {
        // C1 and D1 carry attributes set before calculation. D1's names are built from the region
        // value, North.
        assertTrue(cell("C1"), cell("C1").contains("autoWidth=\"true\"  autoHeight=\"false\""));
        assertTrue(cell("D1"), cell("D1").contains("valueChange=\"change_North\" name=\"font_North\""));
        String button = cell("B8");
        assertTrue(button, button.contains("width=\"80px\"") && button.contains("height=\"30px\"") && button.contains("class=\"primary\""));
        // A13 to A16 are rows the group effect added for the people group: team headers followed
        // by members, each tagged gn='people'. B14's longer text ends up cut to "Mana...".
        String[][] groupRows = { { "A13", "Team A" }, { "A14", "Ann" }, { "B14", "Mana..." }, { "A15", "Team B" }, { "A16", "Bob" } };
        for (String[] row : groupRows) {
            assertTrue(cell(row[0]), cell(row[0]).contains("gn='people'") && cell(row[0]).endsWith(">" + row[1]));
        }
        // The group's submit function sits in a hidden row at A17, right after the group rows.
        assertTrue(page.contains("<tr style=\"display:none\"><td id=\"report1_A17\"><script type='text/javascript'>\nfunction people_submit_data()"));
    }

    @Test
    public void calculatedCellsHoldTheirWidgets() {
        // Each row lists a cell, then the widget's name, then markup fragments that must all
        // appear in that cell.
        String[][] widgets = {
                { "A8", "singleButton", "<input onclick=\"alert('saved')\"", "singlebutton_effect_hide('button_" },
                { "C8", "setButton", "value=\"North\"", "url=\"mis2/set.jsp\"", "dialogTitle=\"Set North\"" },
                { "A9", "helpButton", "<input type='image' src='/demo/mis2/", "helpType='tip' tips='Fill in the region'" },
                { "B9", "fileSelector", "value='report.json'", "root='example' filter='*.json'" },
                { "D9", "upload", "limitSize='5' path='/upload'" },
                { "A10", "stepper", "<input type='number'", "max='10' min='0' step='1' value='3'" },
                { "B10", "link", "onclick=\"click_cell_10_2()\">Details</a>", "'/demo/reports/detail.jsp?id=1&region=North'" },
                { "C10", "list", "_grid' data='", "function grid1_reload(data)" },
                { "D10", "tabs", "<div id=\"tab_", "name=\"tabs1\" tabs=\"" },
                { "A11", "subReport", "rowspan=\"2\" colspan=\"2\"", "resID='2' reportName='sub1'", "areaHeight='50' areaWidth='160'" },
                { "D11", "delRowButton", "style=\"cursor:pointer;color:red;\"", "line_report_effect_del_row(delRowTableId,'true');\" >Delete</span>" },
                { "C12", "selectRowButton", "<input type=\"checkbox\"", "name=\"sel\"" },
                { "D12", "smallChart", "chartType=\"LineChart\"", ">#report1_B3" } };
        for (String[] widget : widgets) {
            String cell = cell(widget[0]);
            // subList starts at 1, so the widget name itself must also appear in the cell's
            // markup, not just the fragments after it.
            for (String markup : Arrays.asList(widget).subList(1, widget.length)) {
                assertTrue(widget[1] + ": " + cell, cell.contains(markup));
            }
        }
    }

    @Test
    public void refreshesAreRegisteredInTheHiddenLastRow() {
        // Refreshes are registered in hidden row 18, after the group's hidden row 17, and the
        // script sits in D18.
        assertTrue(page.contains("<tr style=\"display:none\"><td id=\"report1_A18\">"));
        String script = cell("D18");
        for (String name : new String[] { "live", "orders", "rnd", "ref" }) {
            assertTrue(name, script.contains("function " + name + "_refresh(params){refresh_effect_load_data({"));
        }
        // rnd is repeated every 5000 ms, while live gets no such timer.
        assertTrue(script, script.contains("window.setInterval(function(){rnd_refresh({})}, 5000);"));
        assertTrue(script, !script.contains("window.setInterval(function(){live_refresh"));
    }

    @Test
    public void liveRefreshRecalculatesTheCachedReportWithTheNewParameter() {
        // B2 is calculated with North. The refresh called with South returns B2 alone, now reading
        // Sales in South, so the cached report was recalculated with the new parameter.
        assertTrue(cell("B2").endsWith(">Sales in North"));
        assertEquals("{\"B2\":\"Sales in South\"}", refreshes.get("live").toString());
    }

    @Test
    public void randomRefreshStaysWithinItsColumnModel() throws Exception {
        JSONObject random = refreshes.get("rnd");
        // Four cells come back. B5 and B6 are numbers from 10 to 20 with at most one decimal, and
        // C5 and C6 are each one of up, down or flat.
        assertEquals(4, random.length());
        for (String name : new String[] { "B5", "B6" }) {
            String number = random.getString(name);
            assertTrue(number, number.matches("\\d+(\\.\\d)?") && Double.parseDouble(number) >= 10 && Double.parseDouble(number) <= 20);
        }
        for (String name : new String[] { "C5", "C6" }) {
            assertTrue(Arrays.asList("up", "down", "flat").contains(random.getString(name)));
        }
    }

    @Test
    public void referenceReportRefreshTakesTheValuesOfTheReportThatTResNames() throws Exception {
        JSONObject reference = refreshes.get("ref");
        // The reference refresh returns the referenced report's values for B7 and C7: Target East
        // and 1500.
        assertEquals("Target East", reference.getString("B7"));
        assertEquals("1500", reference.getString("C7"));
    }
}

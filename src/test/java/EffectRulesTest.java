/*
 * Renders rules.json once for the class, with region North. The tests check cell by cell how the
 * effects treat malformed, partial and edge-case settings, reading the shared page through
 * SampleApp.cell. Two further tests call DefaultRefreshDataGenerator and
 * DefaultReportEffectGenerator directly on hand-built input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavik.view.effects.DefaultReportEffectGenerator;
import com.fendavik.view.effects.impl.DefaultRefreshDataGenerator;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.model.NormalCell;
import com.runqian.report4.model.ReportDefine2;
import com.runqian.report4.model.engine.ExtCellSet;
import com.runqian.report4.model.engine.ExtNormalCell;
import com.runqian.report4.usermodel.ByteMap;
import com.runqian.report4.usermodel.Context;
import com.runqianapp.common.util.Base64Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The rules and error paths that the effects rest on. */
public class EffectRulesTest {
    private static String page;

    @BeforeClass
    public static void showRules() throws Exception {
        SampleApp.use("example");
        page = SampleApp.show("src/test/resources/rules.json", new MockHttpServletRequest());
    }

    @Test
    public void cellWithMalformedEffectIsSkippedWhileTheOthersAreBuilt() {
        // A1 carries a malformed effect, so it renders as plain text, while B1 still gets its
        // button. One bad cell does not stop the others.
        assertEquals("<td id=\"report1_A1\">plain", SampleApp.cell(page, "A1"));
        assertTrue(SampleApp.cell(page, "B1").contains("singlebutton_effect_hide('button_"));
    }

    @Test
    public void referencingButtonTakesOnlyTheSizeAndClassTheReferenceHas() {
        // B2 and B3 reference other buttons and take over only what each reference sets. B2 gains
        // height 40px and class big, and B3 ends with width 90px and height 20px.
        String likeTall = SampleApp.cell(page, "B2");
        assertTrue(likeTall, likeTall.contains("height=\"40px\"") && likeTall.contains("class=\"big\""));
        String likeWide = SampleApp.cell(page, "B3");
        assertTrue(likeWide, likeWide.contains("width=\"90px\"") && likeWide.contains("height=\"20px\""));
    }

    @Test
    public void groupSourceNamingAnUnknownClassFallsBackToTheDefault() {
        // The group source names a class that does not exist. The rows are still built by the
        // default, so A4 and A5 end with their texts and the group's submit function is emitted.
        assertTrue(SampleApp.cell(page, "A4").endsWith(">Head"));
        assertTrue(SampleApp.cell(page, "A5").endsWith(">Line"));
        assertTrue(page.contains("function g_submit_data()"));
    }

    @Test
    public void mergedAreaBelowAGroupMovesDownWithItsRows() {
        // A merged area below a group moves down with the inserted rows. It lands at A7, still
        // spanning two columns, so no separate B7 cell is rendered.
        String below = SampleApp.cell(page, "A7");
        assertTrue(below, below.contains("rowspan=\"1\" colspan=\"2\"") && below.contains("resID='2' reportName='below'"));
        assertFalse(page.contains("report1_B7"));
    }

    @Test
    public void valuesOfExpressionsStayInsideTheirAttributes() {
        // A single quote becomes &#39; and a double quote becomes &quot;, so the value cannot
        // close either a double- or a single-quoted attribute.
        assertTrue(SampleApp.cell(page, "D1").contains("dialogTitle=\"O&#39;Hara &quot;Jr&quot;\""));
        assertTrue(SampleApp.cell(page, "E1").contains("reportName='O&#39;Hara &quot;Jr&quot;'"));
    }

    @Test
    public void subReportOnACellOutsideAMergedAreaTakesThatCellsSize() {
        assertTrue(SampleApp.cell(page, "E1").contains("resID='2'"));
        // E1 is outside any merged area, so the sub-report's area is E1's own size, 25 high and 80
        // wide.
        assertTrue(SampleApp.cell(page, "E1").contains("areaHeight='25' areaWidth='80'"));
    }

    @Test
    public void linkOnACellWithoutHyperlinkDoesNotStopTheReport() {
        // F1 has a link effect but no hyperlink, yet the page is still rendered with the link
        // text.
        assertTrue(SampleApp.cell(page, "F1").contains(">Details</a>"));
    }

    @Test
    public void refreshWithoutReportNameOrCacheIdIsEmpty() throws Exception {
        // cacheId alone, and then a reportName alone that names no cache, each give an empty
        // object rather than an exception.
        Map<String, Object> params = new HashMap<>();
        params.put("cells", new JSONObject("{\"A1\": {\"row\": 1, \"col\": 1}}"));
        params.put("request", new MockHttpServletRequest());
        params.put("cacheId", "1");
        assertEquals(0, new DefaultRefreshDataGenerator().generate(params).length());
        params.remove("cacheId");
        params.put("reportName", Base64Util.Base64Encode("rules"));
        assertEquals(0, new DefaultRefreshDataGenerator().generate(params).length());
    }

    @Test
    public void refreshCellsCalculatedFromOneSourceCellRegisterOneRefresh() {
        // Two rows of a calculated report are both built from one source cell, A1, and each
        // carries a refresh effect, named r1 and r2.
        ExtCellSet report = new ExtCellSet(2, 1);
        for (int row = 1; row <= 2; row++) {
            NormalCell source = new NormalCell();
            source.setCustomPropertiesMap(new ByteMap());
            source.getCustomPropertiesMap().put((byte) 123,
                    "{\"effectType\": \"refresh\", \"effectDetail\": {\"name\": \"r" + row + "\", \"row\": 1, \"col\": 1}}");
            report.setCell(row, (short) 1, new ExtNormalCell(source, "A1"));
        }
        Context ctx = new Context();
        // cacheId and reportName point at a cache that exists, as the page's refresh requests
        // would.
        ReportCache cache = CacheManager.getInstance().cacheReportDefine("twice", new ReportDefine2(1, 1)).getReportCache(ctx, 0);
        Map<String, Object> params = new HashMap<>();
        params.put("request", new MockHttpServletRequest());
        params.put("name", "report1");
        params.put("cacheId", cache.getCacheId());
        params.put("reportName", Base64Util.Base64Encode("twice"));
        new DefaultReportEffectGenerator().generate(report, ctx, params);
        // The script lands in row 3, one past the two calculated rows. Only r1 is registered,
        // because both cells come from the same source cell.
        String script = (String) report.getCell(3, (short) 1).getValue();
        assertTrue(script, script.contains("function r1_refresh(params)"));
        assertFalse(script, script.contains("r2_refresh"));
    }
}

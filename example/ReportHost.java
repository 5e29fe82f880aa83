/*
 * Plays the host's part: the web report platform that loads the report effects. It loads a report file, runs the
 * effects on its define and on the calculated report, prints the rendered page, then does the refresh requests that
 * the page's script starts on load and prints what each returned.
 *
 * Run as: ReportHost <report file> [name=value ...]
 */
import com.fendavik.view.effects.DefaultReportEffectGenerator;
import com.fendavik.view.effects.IRefreshDataGenerator;
import com.fendavik.view.effects.impl.DefaultRefreshDataGenerator;
import com.fendavik.view.effects.impl.RandomRefreshDataGenerator;
import com.fendavik.view.effects.impl.ReferenceReportRefreshDataGenerator;
import com.fendavik.view.effects.impl.SQLRefreshDataGenerator;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.view.html.HtmlReport5;
import com.runqianapp.common.util.Base64Util;
import com.runqianapp.schedule.utils.PathUtils;
import com.runqianapp.showReport.utils.ShowReportUtils;
import com.runqianapp.view.ContextHelper;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.mock.web.MockHttpServletRequest;

public class ReportHost {
    /**
     * Matches one registered refresh. Group 1 is the refresh's name, group 2 the JSON object built
     * into its function, and group 3 the argument of the call on the next line. The \1
     * backreference makes that call name the same refresh, and without DOTALL the .* groups cannot
     * run past a line end.
     */
    private static final Pattern REFRESH = Pattern.compile(
            "function (\\w+)_refresh\\(params\\)\\{refresh_effect_load_data\\((.*), params\\);\\}\n\\1_refresh\\((.*)\\);");

    /**
     * args[0] is the report file. Each later argument is split at its first '=', so a value may
     * itself hold '='. A repeated name keeps its last value, and an argument with no '=' makes
     * substring throw.
     */
    public static void main(String[] args) throws Exception {
        // putIfAbsent lets settings given with -D win over these defaults.
        System.getProperties().putIfAbsent("app.root", "example");
        System.getProperties().putIfAbsent("app.name", "/demo");
        // An in-memory H2 database that runs demo.sql from the app folder when first opened.
        // DB_CLOSE_DELAY=-1 keeps it alive between connections.
        System.getProperties().putIfAbsent("db.url",
                "jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '" + PathUtils.getAppPhyPath() + "/demo.sql'");
        useWebAppClassLoader();
        Map<String, String> reportParams = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            reportParams.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        MockHttpServletRequest request = new MockHttpServletRequest();
        String page = showReport(args[0], reportParams, request);
        System.out.println(page);
        // The same request goes on to loadRefreshes, so the refreshes see the parameters and
        // context path that showReport put on it.
        for (Map.Entry<String, JSONObject> refresh : loadRefreshes(page, request).entrySet()) {
            System.out.println(refresh.getKey() + ": " + refresh.getValue());
        }
    }

    /** As a servlet container does for a web app: getResource("/") answers the app's WEB-INF/classes folder. */
    public static void useWebAppClassLoader() {
        // Only the name "/" is answered here, and every other resource goes to the previous
        // context loader. The folder is looked up on each call, not when the loader is installed.
        // A failure to build the URL gives null, as for a resource that is not found.
        Thread.currentThread().setContextClassLoader(new ClassLoader(Thread.currentThread().getContextClassLoader()) {
            @Override
            public URL getResource(String name) {
                if (!"/".equals(name)) {
                    return super.getResource(name);
                }
                try {
                    return new File(PathUtils.getAppPhyPath(), "WEB-INF/classes/").toURI().toURL();
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /** The page of the report file (relative to the working folder): its define and its calculated report each through the effects, then rendered. */
    public static String showReport(String reportFile, Map<String, String> reportParams, MockHttpServletRequest request)
            throws Exception {
        // The context path and parameters go on the request before any effect runs, so rendered
        // links start with the app name, as in /demo/mis2/.
        request.setContextPath(PathUtils.getAppName());
        request.addParameters(reportParams);
        IReport define = (IReport) ShowReportUtils.getReportDefineWithPath(new File(reportFile).getAbsolutePath(), 18);
        Context ctx = new Context();
        ContextHelper.putStaticParams(ctx, define.getParamMetaData(), reportParams);
        // One params map serves both phases. Its name must equal the name given to HtmlReport5, so
        // that cell ids come out as report1_A1 and so on.
        Map<String, Object> params = new HashMap<>();
        params.put("request", request);
        params.put("name", "report1");
        define = new DefaultReportEffectGenerator().generate(define, ctx, params);

        // The transformed define is cached under the report path exactly as given, and a cache of
        // it is taken for ctx. Its id and the Base64 of that same path go into params, so that the
        // page's refresh requests can find this cache again.
        ReportCache cache = CacheManager.getInstance().cacheReportDefine(reportFile, define).getReportCache(ctx, 0);
        params.put("cacheId", cache.getCacheId());
        params.put("reportName", Base64Util.Base64Encode(reportFile));
        // The second phase runs on the calculated report, with request and name still in params
        // from the first phase.
        IReport report = new DefaultReportEffectGenerator().generate(cache.getReport(), ctx, params);
        return new HtmlReport5(report, "report1", PathUtils.getAppName(), request, true).generateHtml();
    }

    /** What the page's script does on load: each refresh request, by the refresh's name, with what it returned. */
    public static Map<String, JSONObject> loadRefreshes(String page, HttpServletRequest request) throws Exception {
        // LinkedHashMap keeps the refreshes in page order. A name that is registered twice keeps
        // only its last result.
        Map<String, JSONObject> results = new LinkedHashMap<>();
        Matcher matcher = REFRESH.matcher(page);
        while (matcher.find()) {
            Map<String, Object> params = new HashMap<>();
            // The fixed object is read first and the call's argument second, so a key in both
            // takes the argument's value. ReportPageTest passes {"region":"South"} this way.
            for (JSONObject fields : new JSONObject[] { new JSONObject(matcher.group(2)), new JSONObject(matcher.group(3)) }) {
                for (Iterator<?> keys = fields.keys(); keys.hasNext();) {
                    String key = (String) keys.next();
                    params.put(key, fields.getString(key));
                }
            }
            // details must be present: Base64 of a JSON object of the refreshed cells, keyed by
            // cell name. It is stored decoded as cells, next to the request.
            JSONObject cells = new JSONObject(Base64Util.Base64Decode((String) params.get("details")));
            params.put("cells", cells);
            params.put("request", request);
            // The generator is chosen by one cell only, the first key the iterator yields. sql,
            // random and report each pick their generator, and any other or missing type gets the
            // default one.
            String type = cells.getJSONObject((String) cells.keys().next()).optString("type");
            IRefreshDataGenerator generator = "sql".equals(type) ? new SQLRefreshDataGenerator()
                    : "random".equals(type) ? new RandomRefreshDataGenerator()
                    : "report".equals(type) ? new ReferenceReportRefreshDataGenerator()
                    : new DefaultRefreshDataGenerator();
            results.put(matcher.group(1), generator.generate(params));
        }
        return results;
    }
}

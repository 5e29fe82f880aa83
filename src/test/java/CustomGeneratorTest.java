/*
 * Checks that a generator compiled at run time into the app root's custom effects folder is used
 * and runs after the built-in effects. The test writes a subclass of the base generator into a
 * temporary app root and compiles it there. It then points the sample app at that root, renders
 * rules.json and inspects cell A1.
 */
import static org.junit.Assert.assertTrue;

import com.fendavik.view.effects.AbstractReportEffectGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** A web app's own CustomReportEffectGenerator, compiled into the app root, runs after the built-in effects. */
public class CustomGeneratorTest {

    @Test
    public void customGeneratorRunsAfterTheBuiltInEffects() throws Exception {
        Path appRoot = Files.createTempDirectory("webapp");
        File classes = new File(appRoot.toFile(), "mis2/custom/vrsr/effects/classes");
        classes.mkdirs();
        Path source = appRoot.resolve("CustomReportEffectGenerator.java");
        // The custom generator sets A1 to "custom:" followed by B1's value. B1 already holds the
        // built-in button markup by then, so an escaped "&lt;input " in A1 shows the custom step
        // ran after the built-in effects.
        Files.write(source, ("import com.runqian.report4.usermodel.*;\n"
                + "public class CustomReportEffectGenerator extends com.fendavik.view.effects.AbstractReportEffectGenerator {\n"
                + "    public IReport generate(IReport ir, Context ctx, java.util.Map<String, Object> params) {\n"
                + "        ir.getCell(1, (short) 1).setValue(\"custom:\" + ir.getCell(1, (short) 2).getValue());\n"
                + "        return ir;\n"
                + "    }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        // Compiling needs only the jar or folder of the base class and the one of JSONObject,
        // because the report types come in with the base class's location.
        String classPath = location(AbstractReportEffectGenerator.class) + File.pathSeparator + location(JSONObject.class);
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", classes.getPath(), source.toString());

        SampleApp.use(appRoot.toString());
        String page = SampleApp.show("src/test/resources/rules.json", new MockHttpServletRequest());
        String cell = SampleApp.cell(page, "A1");
        assertTrue(cell, cell.contains(">custom:&lt;input "));
    }

    /**
     * Gives the jar or folder a class was loaded from, as a file path.
     */
    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}

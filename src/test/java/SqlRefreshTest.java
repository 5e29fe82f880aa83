/*
 * Runs the SQL refreshes of sql-refresh.json against two databases: the platform's and a second
 * in-memory H2 database, registered through system properties as the data source crm. Each test
 * then checks the cells one refresh returned.
 */
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** SQL refreshes: the platform's database through named parameters, and a named data source. */
public class SqlRefreshTest {
    private static Map<String, JSONObject> refreshes;

    @BeforeClass
    public static void refresh() throws Exception {
        SampleApp.use("example");
        // DB_CLOSE_DELAY=-1 keeps the table after this connection closes. "if not exists" and
        // merge let the setup run twice in one JVM without failing or duplicating the row.
        String crm = "jdbc:h2:mem:crm;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(crm, "crm", "secret")) {
            connection.createStatement().execute("create table if not exists clients(id int, name varchar(20), city varchar(20))");
            connection.createStatement().execute("merge into clients key(id) values (7, 'Umbrella', 'Oslo')");
        }
        System.setProperty("datasource.crm.url", crm);
        System.setProperty("datasource.crm.user", "crm");
        System.setProperty("datasource.crm.password", "secret");
        MockHttpServletRequest request = new MockHttpServletRequest();
        refreshes = ReportHost.loadRefreshes(SampleApp.show("src/test/resources/sql-refresh.json", request), request);
    }

    @Test
    public void namedParameterIsBoundAndRowsBeyondTheDataAreBlank() throws Exception {
        // The north query binds a named parameter and returns two rows. The third row the refresh
        // covers gets empty strings, and amounts come back as text with two decimals.
        assertEquals(new JSONObject().put("A1", "Acme").put("B1", "1200.50").put("A2", "Globex").put("B2", "830.00")
                .put("A3", "").put("B3", "").toString(), refreshes.get("north").toString());
    }

    @Test
    public void withoutRowOrColumnCountsAllTheDataIsFilledIn() throws Exception {
        // With no row or column limit, the data keeps filling down, here as far as row 6.
        assertEquals("Initech", refreshes.get("all").get("A6"));
        assertEquals("410.25", refreshes.get("all").get("B6"));
    }

    @Test
    public void fieldsPickColumnsByName() throws Exception {
        // Fields choose columns by name, putting 410.25 in A4 and Initech in B4.
        assertEquals(new JSONObject().put("A4", "410.25").put("B4", "Initech").toString(), refreshes.get("byField").toString());
    }

    @Test
    public void dataSourceNameQueriesThatDataSource() throws Exception {
        // The client refresh reads crm and gets Umbrella and Oslo from the row merged in above.
        assertEquals(new JSONObject().put("A5", "Umbrella").put("B5", "Oslo").toString(), refreshes.get("client").toString());
    }
}

/* Stand-in for the host platform's resource tree: resources read from table t_res(res_id, res_server_path). */
package com.runqianapp.mis2.resourcetree;

import com.runqian.mis2.util.DBAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

public class ResourceCacheOperator {
    /** The resource with that id, or null. */
    public ResourceInfo getResource(String resID) throws SQLException {
        DBAccess dba = new DBAccess();
        try {
            ResultSet rs = dba.executeQuery("select res_server_path from t_res where res_id=?", Collections.singletonList(resID));
            return rs.next() ? new ResourceInfo(rs.getString("res_server_path")) : null;
        } finally {
            dba.close();
        }
    }
}

-- The sample's database: the platform's resource table and a small demo table.
-- It runs on every new connection, so it only creates and merges.
CREATE TABLE IF NOT EXISTS t_res(res_id VARCHAR(32) PRIMARY KEY, res_server_path VARCHAR(255));
MERGE INTO t_res KEY(res_id) VALUES ('2', 'report2.json');
CREATE TABLE IF NOT EXISTS demo_orders(id INT PRIMARY KEY, customer VARCHAR(64), region VARCHAR(32), amount DECIMAL(10, 2));
MERGE INTO demo_orders KEY(id) VALUES (1, 'Acme', 'North', 1200.50), (2, 'Globex', 'North', 830.00), (3, 'Initech', 'South', 410.25);

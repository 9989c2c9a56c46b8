-- The bundled metro database (made-up data), turned into assets/metro.sqlite by build-resources.sh.
-- Map point of a station: x * 0.00001 + MapOffsetX, y * -0.00001 + MapOffsetY (city.properties).
CREATE TABLE i_lines (code TEXT, legend TEXT, textColor TEXT, color TEXT);
INSERT INTO i_lines VALUES
 ('1', 'Line 1', 'FFFFFF', 'E3002B'),
 ('2', 'Line 2', 'FFFFFF', '8CC220'),
 ('3', 'Line 3', '000000', 'FFD100');

CREATE TABLE i_stations (exploreid TEXT, name_en TEXT, name_zh_Hans TEXT, code TEXT, x INTEGER, y INTEGER,
 lat REAL, lng REAL, lines TEXT, phonetic TEXT);
INSERT INTO i_stations VALUES
 ('101', 'Shanghai Railway Station', '上海火车站', '0101', 10000000, 90000000, 31.2494, 121.4559, '1', 'Shàng hǎi huǒ chē zhàn'),
 ('102', 'South Huangpi Road', '黄陂南路', '0102', 20000000, 80000000, 31.2225, 121.4733, '1', 'Huáng pí nán lù'),
 ('103,203', 'People''s Square', '人民广场', '0103', 30000000, 85000000, 31.2330, 121.4752, '12', 'Rén mín guǎng chǎng'),
 ('104', 'Xujiahui', '徐家汇', '0104', 40000000, 70000000, 31.1945, 121.4373, '1', 'Xú jiā huì'),
 ('201', 'Jing''an Temple', '静安寺', '0201', 20000000, 92000000, 31.2233, 121.4458, '2', 'Jìng ān sì'),
 ('202', 'West Nanjing Road', '南京西路', '0202', 25000000, 89000000, 31.2296, 121.4590, '2', 'Nán jīng xī lù'),
 ('204', 'East Nanjing Road', '南京东路', '0204', 36000000, 86000000, 31.2380, 121.4843, '2', 'Nán jīng dōng lù'),
 ('205', 'Lujiazui', '陆家嘴', '0205', 43000000, 87000000, 31.2378, 121.5019, '2', 'Lù jiā zuǐ'),
 ('301', 'Xintiandi', '新天地', '0301', 22000000, 78500000, 31.2187, 121.4731, '3', 'Xīn tiān dì'),
 ('302', 'Laoximen', '老西门', '0302', 26000000, 74000000, 31.2165, 121.4826, '3', 'Lǎo xī mén');

CREATE TABLE i_exits (exploreid TEXT, x INTEGER, y INTEGER, ref TEXT);
INSERT INTO i_exits VALUES ('101', 100, 120, '1'), ('101', 500, 300, '2'), ('101', 320, 560, '3');

-- dayofweek: the service days a row holds, 0 Monday to 6 Sunday
CREATE TABLE i_firstlast (station INTEGER, line TEXT, dir TEXT, destination TEXT, isFirst INTEGER, time TEXT, dayofweek TEXT);
INSERT INTO i_firstlast VALUES
 (101, '1', '', '104', 1, '05:30', '0123456'),
 (101, '1', '', '104', 0, '22:30', '0123456'),
 (103, '1', '', '101', 1, '05:45', '0123456'),
 (103, '1', '', '101', 0, '22:50', '01234'),
 (103, '1', '', '101', 0, '23:40', '56'),
 (203, '2', 'c', '205', 1, '06:00', '0123456'),
 (203, '2', 'c', '205', 0, '23:00', '0123456'),
 (203, '2', 'a', '', 1, '06:05', '0123456'),
 (203, '2', 'a', '', 0, '22:55', '0123456');

-- r_time in seconds; r_route: ids joined by commas, "+"/"-" the id after/before the previous one
CREATE TABLE i_routes (r_from INTEGER, r_to INTEGER, r_time INTEGER, r_price INTEGER, r_route TEXT, r_hassle INTEGER);
INSERT INTO i_routes VALUES
 (101, 104, 900, 4, '101+++', 2),
 (101, 205, 1000, 5, '101,201++,204+', 5),
 (101, 205, 1200, 5, '101++,204+', 3),
 (205, 101, 1200, 5, '205-,103--', 3),
 (102, 301, 300, 0, '102,301', 1),
 (201, 203, 360, 3, '201++', 2);

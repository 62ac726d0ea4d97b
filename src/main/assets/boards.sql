INSERT OR REPLACE INTO puzzle VALUES (4, 4, '白紙■地菜■上下■先手■学生■野');
INSERT OR REPLACE INTO puzzle VALUES (5, 5, '中心■野菜国■地球■■上下■外先手■和食生■白紙■');
INSERT OR REPLACE INTO puzzle VALUES (6, 6, '商店■完成■品■安全■野■中心■地球外国■上下■食■先手■和■学生■白紙');
INSERT OR REPLACE INTO puzzle VALUES (7, 7, '読本■日記■和者■水曜■白紙■書道■野菜■商店■地球■完品■上下■安全■先手■中心■学生■外国■作');
INSERT OR REPLACE INTO puzzle VALUES (8, 8, '温度■体育■外国室■動力■和食■■見物■白紙■書読本■野菜■商店者■地球■作品■■上下■完成■筆先手■安全■日記生■中心■水曜■');

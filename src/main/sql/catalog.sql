-- catalog.sqlite: the app's backup bookkeeping (one catalog row per guide, guide id -> server location id,
-- auto-backup time, restore/retrieve records). Ships with empty tables: the app's first-run step
-- (DatabaseHelper.prepareExistingDataForBackup) writes the catalog and city rows.
-- The build runs this file through the sqlite3 CLI into assets/catalog.sqlite.
-- user_version 51 = the app's database version, so no upgrade step runs on this file.
PRAGMA user_version = 51;

-- id = guide id (city.Id + "1"). updateTrackSize may insert a row with only size, so id auto-assigns.
CREATE TABLE catalog (id INTEGER PRIMARY KEY, app_name VARCHAR, image_file VARCHAR, version VARCHAR, lite VARCHAR, downloaded INTEGER DEFAULT 0, app_location VARCHAR, lastDownloadDate INTEGER, lat FLOAT, lon FLOAT, hasMapUpgrade INTEGER DEFAULT 0, size VARCHAR, isBackedUp INTEGER DEFAULT 0, dateTime VARCHAR);
-- Not the guide's city table: guide id -> city_id (server location id), written by BackupManager.saveCityInfo.
CREATE TABLE city (guide_id INTEGER NOT NULL, city_id INTEGER NOT NULL);
-- Same statements as DatabaseHelper.onUpgrade (catalog, version < 29).
CREATE TABLE auto_backup (id INTEGER PRIMARY KEY AUTOINCREMENT, last_autobackup_time VARCHAR NOT NULL);
CREATE TABLE restore (id INTEGER PRIMARY KEY AUTOINCREMENT, guide_id INTEGER NOT NULL, restore_item_json VARCHAR, restore_status VARCHAR NOT NULL, json_type VARCHAR NOT NULL);
CREATE TABLE retrieve (location_id INTEGER NOT NULL, location_name VARCHAR, last_retrieved_time VARCHAR NOT NULL);

-- collection.sqlite: the user's own photos of sights and custom locations. Ships empty.
-- The build runs this file through the sqlite3 CLI into assets/collection.sqlite.
-- user_version 51 = the app's database version, so no upgrade step runs on this file.
PRAGMA user_version = 51;

-- id = the photo id (unix time, also the rowid); attrId = a guide sight's sightId, locationId = a custom
-- location's sightId (the other one is 0); guideId = guide id; size in bytes.
CREATE TABLE photoes (id INTEGER PRIMARY KEY, attrId INTEGER DEFAULT 0, locationId INTEGER DEFAULT 0, photo_file VARCHAR, description VARCHAR, photoStatus INTEGER DEFAULT 1, dateTime INTEGER DEFAULT 0, guideId INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, size REAL DEFAULT 0);

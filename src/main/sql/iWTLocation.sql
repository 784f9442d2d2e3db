-- iWTLocation.sqlite: points of interest (OSM-style) for the city map's POI menu and search, with a few
-- sample places in the fictional "Sample City". The build runs this file through the sqlite3 CLI into
-- assets/iWTLocation.sqlite; DatabaseHelper copies it into the app's databases folder on first use.
-- lat and long are numeric text (parsed with Double.parseDouble) and must not be NULL.
-- type is the OSM tag the menu groups by (CityOsmMapActivity.showPoisFromDatabase); superType the OSM key.
-- user_version 51 = the app's database version, so no upgrade step runs on this file.
PRAGMA user_version = 51;

CREATE TABLE locations (id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, type VARCHAR NOT NULL, superType VARCHAR, lat VARCHAR NOT NULL, long VARCHAR NOT NULL, additInfo VARCHAR DEFAULT '', stamped INTEGER DEFAULT 0, bookmarked INTEGER DEFAULT 0, dateTime VARCHAR, isBackedUp INTEGER DEFAULT 0);

-- ids start at 101 so the map pins do not share ids with the guide's sights (1-6) and walks (10, 11).
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (101, 'Corner Cafe', 'cafe', 'amenity', '48.2015', '11.9020');
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (102, 'Riverside Restaurant', 'restaurant', 'amenity', '48.1970', '11.8975');
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (103, 'Toy Museum', 'museum', 'tourism', '48.2030', '11.8995');
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (104, 'Sample City Station', 'station', 'railway', '48.1935', '11.9080');
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (105, 'Hotel Market', 'hotel', 'tourism', '48.2005', '11.9040');
INSERT INTO locations (id, name, type, superType, lat, long) VALUES (106, 'Market Pharmacy', 'pharmacy', 'amenity', '48.2010', '11.9045');

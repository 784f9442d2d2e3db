-- iWTData.sqlite: the guide database (city, sights, walks, discovery walks, user tracks) with a small
-- sample guide for the fictional "Sample City". The build runs this file through the sqlite3 CLI into
-- assets/iWTData.sqlite; DatabaseHelper copies it into the app's databases folder on first use.
-- Coordinates: sights, gallery and city use lat/lon columns; routes.routePoints is "lon,lat;lon,lat";
-- ctw_tours.json_data is {"path":[["lat","lon"],...]}; image paths start with '/' (app root folder).
-- user_version 51 = the app's database version, so no upgrade step runs on this file.
PRAGMA user_version = 51;

-- Id is the guide id without its trailing "1" (loadCity: Id 1 -> guide id 11); city_id is the server location id.
-- Image has no leading '/' (IntroFragment adds it). centerLat/centerLon are parsed as numbers.
CREATE TABLE city (Id INTEGER PRIMARY KEY, city_id INTEGER NOT NULL, name VARCHAR NOT NULL, appTitle VARCHAR, Image VARCHAR, centerLat VARCHAR NOT NULL, centerLon VARCHAR NOT NULL, centerZoom INTEGER, lat1 FLOAT, lon1 FLOAT, lat2 FLOAT, lon2 FLOAT);

CREATE TABLE sights_type (typeId INTEGER PRIMARY KEY, typeName VARCHAR NOT NULL);

-- soundFilePath '-1' marks a user's custom location; guide sights have ''. Flags are INTEGER so that
-- the app's text comparisons (mustSee = '1', stamped = ?) match.
CREATE TABLE sights (Id INTEGER PRIMARY KEY AUTOINCREMENT, sightId INTEGER NOT NULL UNIQUE, sightName VARCHAR, sightDescription VARCHAR, locationLat FLOAT, locationLon FLOAT, image1 VARCHAR, image2 VARCHAR, imageCopyright VARCHAR, soundFilePath VARCHAR DEFAULT '', mustSee INTEGER DEFAULT 0, sightType INTEGER DEFAULT 0, visited INTEGER DEFAULT 0, bookmarked INTEGER DEFAULT 0, voted INTEGER DEFAULT 0, stamped INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0);

-- lngId: 1 German, 2 French, 3 Spanish, 4 Russian (LanguageChoiceListener); lngName must be that English name.
CREATE TABLE languages (lngId INTEGER PRIMARY KEY, lngName VARCHAR NOT NULL);
CREATE TABLE sights_lng (Id INTEGER PRIMARY KEY AUTOINCREMENT, sightId INTEGER NOT NULL, lngId INTEGER NOT NULL, sightName VARCHAR, sightDescription VARCHAR);

-- customTour 1 = a user's custom walk (tourId = unix time, guideId = guide id).
CREATE TABLE tours (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, tourName VARCHAR, tourDescription VARCHAR DEFAULT '', durationInMinutes FLOAT DEFAULT 0, distanceInMeters FLOAT DEFAULT 0, image VARCHAR, centerLon VARCHAR, centerLat VARCHAR, customTour INTEGER DEFAULT 0, voted INTEGER DEFAULT 0, taken INTEGER DEFAULT 0, guideId INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0);
CREATE TABLE tour_sights (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, sightId INTEGER NOT NULL, localIndex INTEGER DEFAULT 0);
-- The walk's polyline is the row with sightId 0 and direction 0.
CREATE TABLE routes (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, sightId INTEGER DEFAULT 0, direction INTEGER DEFAULT 0, distance FLOAT DEFAULT 0, duration FLOAT DEFAULT 0, startPoint VARCHAR, endPoint VARCHAR, routePoints TEXT);

-- Same statements as DatabaseHelper.createCtwTables / createTrackTable (column order matters), plus the
-- columns addMissingColumns adds to tracks.
CREATE TABLE ctw_tours (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, tourName VARCHAR NOT NULL, tourDescription VARCHAR NOT NULL, distanceInMeters INTEGER NOT NULL, image1 VARCHAR NOT NULL, image2 VARCHAR NOT NULL, centerLon FLOAT NOT NULL, centerLat FLOAT NOT NULL, json_data TEXT NOT NULL, voted INTEGER DEFAULT 0, taken INTEGER DEFAULT 0);
CREATE TABLE ctw_gallery (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, g_name VARCHAR NOT NULL, g_direction INTEGER NOT NULL, g_flag BOOLEAN NOT NULL, g_lat FLOAT NOT NULL, g_lon FLOAT NOT NULL, g_img_file VARCHAR NOT NULL, g_img_author VARCHAR NOT NULL);
-- User tracks (none shipped). trackDuration holds the distance in metres; trackRoute is {"path":[[lon,lat],...]}.
CREATE TABLE tracks (Id INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER DEFAULT 0, trackName VARCHAR NOT NULL, trackDuration VARCHAR NOT NULL, trackSights VARCHAR NOT NULL, trackRoute VARCHAR NOT NULL, guideId INTEGER DEFAULT 0, dateTime INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, trackImagesSize REAL DEFAULT 0);

-- Sample guide --
INSERT INTO city VALUES (1, 100, 'Sample City', 'Sample City Walking Guide', 'city/intro.jpg', '48.2000', '11.9000', 14, 48.1800, 11.8700, 48.2200, 11.9300);

INSERT INTO sights_type VALUES (1, 'Church');
INSERT INTO sights_type VALUES (2, 'Museum');
INSERT INTO sights_type VALUES (3, 'Square');
INSERT INTO sights_type VALUES (4, 'Park');
INSERT INTO sights_type VALUES (5, 'Bridge');

INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (1, 'St. Anne''s Church', 'The oldest church in town, with a tall brick tower you can climb on weekends. Address: Church Lane 1', 48.2012, 11.8985, '/attr/0001.jpg', '/attr/0001b.jpg', 'Sample City guide', '', 1, 1);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (2, 'Town Museum', 'A small museum about the town''s crafts and trade. Address: Museum Street 4', 48.2025, 11.9010, '/attr/0002.jpg', '/attr/0002b.jpg', 'Sample City guide', '', 0, 2);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (3, 'Market Square', 'The main square, with a weekly farmers'' market and a stone fountain.', 48.2008, 11.9032, '/attr/0003.jpg', '/attr/0003b.jpg', 'Sample City guide', '', 0, 3);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (4, 'Stone Bridge', 'A seven-arch bridge over the river, the best spot for a view of the old town.', 48.1975, 11.8960, '/attr/0004.jpg', '/attr/0004b.jpg', 'Sample City guide', '', 1, 5);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (5, 'Mill Park', 'A quiet park along the mill stream, with old trees and benches.', 48.1962, 11.9005, '/attr/0005.jpg', '/attr/0005b.jpg', 'Sample City guide', '', 0, 4);
INSERT INTO sights (sightId, sightName, sightDescription, locationLat, locationLon, image1, image2, imageCopyright, soundFilePath, mustSee, sightType) VALUES (6, 'Old Mill Museum', 'A restored water mill that still turns on summer Sundays.', 48.1958, 11.9050, '/attr/0006.jpg', '/attr/0006b.jpg', 'Sample City guide', '', 0, 2);

INSERT INTO languages VALUES (1, 'German');
INSERT INTO sights_lng (sightId, lngId, sightName, sightDescription) VALUES (1, 1, 'St.-Anna-Kirche', 'Die älteste Kirche der Stadt, mit einem hohen Backsteinturm.');

INSERT INTO tours (tourId, tourName, tourDescription, durationInMinutes, distanceInMeters, image, centerLon, centerLat, customTour) VALUES (10, 'Old Town Walk', 'A short walk from the church past the museum to the market square.', 15, 600, '/tours/0010.jpg', '11.9008', '48.2016', 0);
INSERT INTO tours (tourId, tourName, tourDescription, durationInMinutes, distanceInMeters, image, centerLon, centerLat, customTour) VALUES (11, 'Riverside Walk', 'Along the river from the stone bridge through the park to the old mill.', 20, 700, '/tours/0011.jpg', '11.9005', '48.1965', 0);

INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (10, 1, 1);
INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (10, 2, 2);
INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (10, 3, 3);
INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (11, 4, 1);
INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (11, 5, 2);
INSERT INTO tour_sights (tourId, sightId, localIndex) VALUES (11, 6, 3);

INSERT INTO routes (tourId, sightId, direction, distance, duration, startPoint, endPoint, routePoints) VALUES (10, 0, 0, 600, 15, '11.8985,48.2012', '11.9032,48.2008', '11.8985,48.2012;11.8996,48.2019;11.9010,48.2025;11.9022,48.2016;11.9032,48.2008');
INSERT INTO routes (tourId, sightId, direction, distance, duration, startPoint, endPoint, routePoints) VALUES (11, 0, 0, 700, 20, '11.8960,48.1975', '11.9050,48.1958', '11.8960,48.1975;11.8982,48.1968;11.9005,48.1962;11.9028,48.1959;11.9050,48.1958');

INSERT INTO ctw_tours (tourId, tourName, tourDescription, distanceInMeters, image1, image2, centerLon, centerLat, json_data) VALUES (20, 'Hill Lookout Walk', 'A gentle climb north of the old town to three viewpoints over the roofs.', 800, '/ctw/0020a.jpg', '/ctw/0020b.jpg', 11.8990, 48.2060, '{"path":[["48.2040","11.8950"],["48.2055","11.8975"],["48.2068","11.9002"],["48.2080","11.9030"]]}');
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author) VALUES (20, 'View over the roofs', 160, 1, 48.2050, 11.8967, '/ctw/g0001.jpg', 'Sample City guide');
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author) VALUES (20, 'Old chapel', 90, 1, 48.2068, 11.9002, '/ctw/g0002.jpg', 'Sample City guide');
INSERT INTO ctw_gallery (tourId, g_name, g_direction, g_flag, g_lat, g_lon, g_img_file, g_img_author) VALUES (20, 'Lookout tower', 200, 1, 48.2080, 11.9030, '/ctw/g0003.jpg', 'Sample City guide');

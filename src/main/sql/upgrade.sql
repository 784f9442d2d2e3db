-- upgrade.sqlite: the purchase record (upgrade) and the expansion-file check (verified). Both tables ship
-- EMPTY, so the full-version purchase and the expansion-file check stay in force.
-- The build runs this file through the sqlite3 CLI into assets/upgrade.sqlite.
-- user_version 0: on first open the app's onCreate runs its first-run step prepareExistingDataForBackup.
PRAGMA user_version = 0;

-- Written by BackupManager.updateUpgradeTable (version = SHA-1 of the purchase id).
CREATE TABLE upgrade (id INTEGER PRIMARY KEY, version VARCHAR NOT NULL);
-- Same statement as BackupManager.createVerifiedTable; a row with is_app_verified 1 is written by verifyApp.
CREATE TABLE verified (id INTEGER PRIMARY KEY AUTOINCREMENT, is_app_verified INTEGER NOT NULL);

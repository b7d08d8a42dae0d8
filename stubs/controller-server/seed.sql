-- Seed data of the door-controller server stand-in (stands in for the door-controller server's
-- own database): the tables and columns the app reads through the server's SOAP methods and the
-- uploaded report files (ReportDBHelper). DateTime columns are epoch seconds, UTC.
-- Each statement ends with ';' at the end of a line.

CREATE TABLE Controller (ControllerID TEXT PRIMARY KEY, UnitNo TEXT, TagName TEXT, EntryCAM1 TEXT, ExitCAM1 TEXT);
INSERT INTO Controller VALUES ('C01', '1', 'Main Entrance', '0', '1');
INSERT INTO Controller VALUES ('C02', '2', 'Car Park', '2', '3');
INSERT INTO Controller VALUES ('C03', '3', 'Server Room', '1', '1');

CREATE TABLE TransactionCode (TrCode TEXT PRIMARY KEY, TrName TEXT);
INSERT INTO TransactionCode VALUES ('A6', 'Card Disabled');
INSERT INTO TransactionCode VALUES ('C!', 'Card Expired');
INSERT INTO TransactionCode VALUES ('CF', 'Door Closed');
INSERT INTO TransactionCode VALUES ('CG', 'Door Forced Open');
INSERT INTO TransactionCode VALUES ('CE', 'Door Left Open');
INSERT INTO TransactionCode VALUES ('C4', 'Door Open');
INSERT INTO TransactionCode VALUES ('CL', 'Door Security Off');
INSERT INTO TransactionCode VALUES ('CK', 'Door Security On');
INSERT INTO TransactionCode VALUES ('C>', 'Invalid Door');
INSERT INTO TransactionCode VALUES ('CD', 'Pulse Door Open');
INSERT INTO TransactionCode VALUES ('CR', 'Temper Alarm');
INSERT INTO TransactionCode VALUES ('C2', 'Unknown Card');
INSERT INTO TransactionCode VALUES ('C0', 'Valid Entry Access');
INSERT INTO TransactionCode VALUES ('CI', 'Valid Exit Access');
INSERT INTO TransactionCode VALUES ('CJ', 'Wrong Time Zone');

CREATE TABLE Department (DepartmentID INTEGER PRIMARY KEY, DepartmentCode TEXT, DepartmentDescription TEXT);
INSERT INTO Department VALUES (1, 'ADM', 'Administration');
INSERT INTO Department VALUES (2, 'ENG', 'Engineering');
INSERT INTO Department VALUES (3, 'FIN', 'Finance');

CREATE TABLE CardDB (CardID INTEGER PRIMARY KEY, CardNo TEXT, CardName TEXT, CompanyName TEXT, DepartmentID INTEGER, CarPlate TEXT, ExpiryDate INTEGER);
INSERT INTO CardDB VALUES (1, '10001', 'Alice Tan', 'Demo Company', 1, 'WXA 1234', 1830297600);
INSERT INTO CardDB VALUES (2, '10002', 'Ben Lee', 'Demo Company', 2, 'WXB 2345', 1830297600);
INSERT INTO CardDB VALUES (3, '10003', 'Chen Wei', 'Demo Company', 3, '', 1830297600);
INSERT INTO CardDB VALUES (4, '10004', 'Dina Ong', 'Demo Company', 2, 'WXD 4567', 1830297600);
INSERT INTO CardDB VALUES (5, '10005', 'Evan Lim', 'Demo Company', 1, '', 1767225600);

CREATE TABLE Users (UserName TEXT PRIMARY KEY, Password TEXT);
INSERT INTO Users VALUES ('admin', 'admin123');
INSERT INTO Users VALUES ('operator', 'operator123');

CREATE TABLE AuditTrial (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Action TEXT, ActionDetail TEXT, DateTime INTEGER);
INSERT INTO AuditTrial (UserName, Action, ActionDetail, DateTime) VALUES ('admin', 'Login', 'Seed entry', 1790000000);

-- CardID and CardName are empty for a card the server does not know and for door events.
CREATE TABLE TransactionLiveAll (TrCurrentPtr INTEGER PRIMARY KEY, DateTime INTEGER, ControllerID TEXT, CardID INTEGER, CardNo TEXT, CardName TEXT, TrCode TEXT);
INSERT INTO TransactionLiveAll VALUES (1001, strftime('%s', '2026-10-05 08:01:10'), 'C01', 1, '10001', 'Alice Tan', 'C0');
INSERT INTO TransactionLiveAll VALUES (1002, strftime('%s', '2026-10-05 08:15:42'), 'C02', 2, '10002', 'Ben Lee', 'C0');
INSERT INTO TransactionLiveAll VALUES (1003, strftime('%s', '2026-10-09 12:30:05'), 'C01', NULL, '20999', NULL, 'C2');
INSERT INTO TransactionLiveAll VALUES (1004, strftime('%s', '2026-10-12 09:02:33'), 'C03', 3, '10003', 'Chen Wei', 'C0');
INSERT INTO TransactionLiveAll VALUES (1005, strftime('%s', '2026-10-12 18:10:00'), 'C03', 3, '10003', 'Chen Wei', 'CI');
INSERT INTO TransactionLiveAll VALUES (1006, strftime('%s', '2026-10-20 07:55:19'), 'C02', 4, '10004', 'Dina Ong', 'A6');
INSERT INTO TransactionLiveAll VALUES (1007, strftime('%s', '2026-10-20 22:40:00'), 'C03', NULL, 'FFFFFFFFFF', NULL, 'CG');
INSERT INTO TransactionLiveAll VALUES (1008, strftime('%s', '2026-10-28 08:05:51'), 'C01', 1, '10001', 'Alice Tan', 'C0');
INSERT INTO TransactionLiveAll VALUES (1009, strftime('%s', '2026-10-28 17:45:12'), 'C01', 1, '10001', 'Alice Tan', 'CI');
INSERT INTO TransactionLiveAll VALUES (1010, strftime('%s', '2026-10-31 23:59:00'), 'C02', 5, '10005', 'Evan Lim', 'C!');
INSERT INTO TransactionLiveAll VALUES (1011, strftime('%s', '2026-11-02 08:00:30'), 'C01', 2, '10002', 'Ben Lee', 'C0');
INSERT INTO TransactionLiveAll VALUES (1012, strftime('%s', '2026-11-02 08:20:14'), 'C02', 1, '10001', 'Alice Tan', 'C0');
INSERT INTO TransactionLiveAll VALUES (1013, strftime('%s', '2026-11-06 13:13:13'), 'C03', 2, '10002', 'Ben Lee', 'CJ');
INSERT INTO TransactionLiveAll VALUES (1014, strftime('%s', '2026-11-10 10:45:00'), 'C01', NULL, 'FFFFFFFFFF', NULL, 'CE');
INSERT INTO TransactionLiveAll VALUES (1015, strftime('%s', '2026-11-10 10:47:30'), 'C01', NULL, 'FFFFFFFFFF', NULL, 'CF');
INSERT INTO TransactionLiveAll VALUES (1016, strftime('%s', '2026-11-15 09:09:09'), 'C02', NULL, '30123', NULL, 'C2');
INSERT INTO TransactionLiveAll VALUES (1017, strftime('%s', '2026-11-18 08:30:00'), 'C03', 3, '10003', 'Chen Wei', 'C0');
INSERT INTO TransactionLiveAll VALUES (1018, strftime('%s', '2026-11-18 19:02:45'), 'C03', 3, '10003', 'Chen Wei', 'CI');
INSERT INTO TransactionLiveAll VALUES (1019, strftime('%s', '2026-11-25 08:11:11'), 'C02', 4, '10004', 'Dina Ong', 'A6');
INSERT INTO TransactionLiveAll VALUES (1020, strftime('%s', '2026-11-30 17:30:00'), 'C01', 1, '10001', 'Alice Tan', 'CI');

-- The bundled database of the app (German), Core Data style: every table has Z_PK INTEGER PRIMARY KEY.
-- build/android.sh runs this script into target/assets/db/de/Pauli.sqlite, which
-- VideoDatabaseHelper copies to the app's database directory as Pauli.sqlite.
-- Lock rule: a row is locked when ZLOCK is above the version flag (1 full, 0 lite).

-- Recipes ---------------------------------------------------------------------------------------

CREATE TABLE ZCHAPTER (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZPOSITION INTEGER,
    ZLOCK INTEGER,
    ZPARENTCHAPTER INTEGER
);

CREATE TABLE ZRECIPE (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZLOCK INTEGER,
    ZCHAPTER INTEGER,
    ZCHAPTERPOSITION INTEGER,
    ZFAVORITE INTEGER,
    ZAMOUNT FLOAT,
    ZUNIT VARCHAR,
    ZGROUPNAME VARCHAR,
    ZNAME2 VARCHAR,
    ZSAISON VARCHAR,
    ZCOPYRIGHT VARCHAR,
    ZUSERNOTE VARCHAR,
    ZAUTHOR VARCHAR,
    ZNAME_DE VARCHAR,
    ZNAME_EN VARCHAR,
    ZNAME_FR VARCHAR,
    ZNAME_ES VARCHAR
);

CREATE TABLE ZTEXTBLOCK (
    Z_PK INTEGER PRIMARY KEY,
    ZRECIPE INTEGER,
    ZPOSITION INTEGER,
    ZHEADLINE VARCHAR,
    ZTEXT VARCHAR
);

-- The app takes the group title of an ingredient from ZGROUP, its unit from ZUNITSHORT and its
-- name from ZNAME; ZGROUPNAME holds the same title.
CREATE TABLE ZINGREDIENT (
    Z_PK INTEGER PRIMARY KEY,
    ZRECIPE INTEGER,
    ZGROUPID INTEGER,
    ZGROUPORDER INTEGER,
    ZPOSITION INTEGER,
    ZUNITID INTEGER,
    ZAMOUNT FLOAT,
    ZADDITION FLOAT,
    ZUNITLONG VARCHAR,
    ZGROUPNAME VARCHAR,
    ZGROUP VARCHAR,
    ZTYPE VARCHAR,
    ZUNITSHORT VARCHAR,
    ZNAME VARCHAR
);

-- The app inserts annotations without Z_ENT and Z_OPT, so both stay nullable.
CREATE TABLE ZANNOTATION (
    Z_PK INTEGER PRIMARY KEY,
    Z_ENT INTEGER,
    Z_OPT INTEGER,
    ZRANGELOCATION INTEGER,
    ZRANGELENGTH INTEGER,
    ZRECIPE INTEGER,
    ZTEXT VARCHAR
);

INSERT INTO ZCHAPTER (Z_PK, ZNAME, ZPOSITION, ZLOCK, ZPARENTCHAPTER) VALUES
    (1, 'Suppen', 1, 0, NULL),
    (2, 'Hauptgerichte', 2, 0, NULL),
    (3, 'Desserts', 3, 0, NULL),
    (4, 'Fleischgerichte', 1, 0, 2);

INSERT INTO ZRECIPE (Z_PK, ZNAME, ZLOCK, ZCHAPTER, ZCHAPTERPOSITION, ZFAVORITE, ZAMOUNT, ZUNIT, ZGROUPNAME, ZNAME2,
                     ZSAISON, ZCOPYRIGHT, ZUSERNOTE, ZAUTHOR, ZNAME_DE, ZNAME_EN, ZNAME_FR, ZNAME_ES) VALUES
    (1, 'Kartoffelsuppe', 0, 1, 1, 1, 4, 'Pers', 'Suppen', 'Einfache Suppe aus Kartoffeln',
        'Ganzjährig', 'Kochschule', NULL, 'Kochschule', 'Kartoffelsuppe', 'Potato soup', 'Soupe de pommes de terre', 'Sopa de patatas'),
    (2, 'Tomatensuppe', 1, 1, 2, 0, 4, 'Pers', 'Suppen', 'Suppe aus reifen Tomaten',
        'Sommer', 'Kochschule', NULL, 'Kochschule', 'Tomatensuppe', 'Tomato soup', 'Soupe de tomates', 'Sopa de tomate'),
    (3, 'Kalbsgeschnetzeltes', 0, 4, 1, 1, 4, 'Pers', 'Fleischgerichte', 'Kalbfleisch in Rahmsauce',
        'Ganzjährig', 'Kochschule', 'Mit Reis servieren.', 'Kochschule', 'Kalbsgeschnetzeltes', 'Sliced veal', 'Émincé de veau', 'Ternera en tiras'),
    (4, 'Apfelkuchen', 0, 3, 1, 0, 12, 'Stück', 'Kuchen', 'Kuchen mit Äpfeln',
        'Herbst', 'Kochschule', NULL, 'Kochschule', 'Apfelkuchen', 'Apple cake', 'Gâteau aux pommes', 'Pastel de manzana'),
    (5, 'Schokoladencreme', 0, 3, 2, 0, 500, 'g', 'Cremen', 'Feine Creme aus Schokolade',
        'Ganzjährig', 'Kochschule', NULL, 'Kochschule', 'Schokoladencreme', 'Chocolate cream', 'Crème au chocolat', 'Crema de chocolate');

INSERT INTO ZTEXTBLOCK (Z_PK, ZRECIPE, ZPOSITION, ZHEADLINE, ZTEXT) VALUES
    (1, 1, 1, 'Vorbereitung', '- Kartoffeln schälen und würfeln.
- Zwiebel fein hacken.'),
    (2, 1, 2, 'Zubereitung', '- Zwiebel in Butter andünsten.
- Kartoffeln beigeben und mit Brühe auffüllen.
- 20 Minuten köcheln und pürieren.
Mit Rahm verfeinern und abschmecken.'),
    (3, 2, 1, 'Zubereitung', '- Tomaten halbieren und mit Zwiebel andünsten.
- Mit Brühe auffüllen und 15 Minuten köcheln.
- Pürieren und durch ein Sieb streichen.'),
    (4, 3, 1, 'Zubereitung', '- Fleisch in feine Streifen schneiden.
- Kurz und heiss anbraten, dann herausnehmen.
- Sauce mit Rahm einkochen und das Fleisch darin erwärmen.'),
    (5, 4, 1, 'Teig', '- Mehl, Butter, Zucker und Ei rasch zu einem Teig kneten.
- Teig 30 Minuten kühl stellen.'),
    (6, 4, 2, 'Fertigstellen', '- Form mit dem Teig auslegen.
- Apfelschnitze darauf verteilen.
- Bei 180 °C etwa 35 Minuten backen.'),
    (7, 5, 1, 'Zubereitung', '- Schokolade über dem Wasserbad schmelzen.
- Rahm steif schlagen.
- Beides vorsichtig mischen und kühl stellen.');

INSERT INTO ZINGREDIENT (Z_PK, ZRECIPE, ZGROUPID, ZGROUPORDER, ZPOSITION, ZUNITID, ZAMOUNT, ZADDITION,
                         ZUNITLONG, ZGROUPNAME, ZGROUP, ZTYPE, ZUNITSHORT, ZNAME) VALUES
    (1, 1, 1, 1, 1, 1, 600, 0, 'Gramm', 'Zutaten', 'Zutaten', 'Gemüse', 'g', 'Kartoffeln'),
    (2, 1, 1, 1, 2, 3, 1, 0, 'Stück', 'Zutaten', 'Zutaten', 'Gemüse', 'Stk', 'Zwiebel'),
    (3, 1, 1, 1, 3, 2, 1, 0, 'Liter', 'Zutaten', 'Zutaten', 'Flüssigkeit', 'l', 'Gemüsebrühe'),
    (4, 1, 1, 1, 4, 4, 1, 0, 'Deziliter', 'Zutaten', 'Zutaten', 'Milchprodukt', 'dl', 'Rahm'),
    (5, 1, 1, 1, 5, 5, 1, 0, 'Prise', 'Zutaten', 'Zutaten', 'Gewürz', 'Prise', 'Muskatnuss'),
    (6, 2, 1, 1, 1, 1, 800, 0, 'Gramm', 'Zutaten', 'Zutaten', 'Gemüse', 'g', 'Tomaten'),
    (7, 2, 1, 1, 2, 3, 1, 0, 'Stück', 'Zutaten', 'Zutaten', 'Gemüse', 'Stk', 'Zwiebel'),
    (8, 2, 1, 1, 3, 4, 5, 0, 'Deziliter', 'Zutaten', 'Zutaten', 'Flüssigkeit', 'dl', 'Gemüsebrühe'),
    (9, 3, 1, 1, 1, 1, 500, 0, 'Gramm', 'Zutaten', 'Zutaten', 'Fleisch', 'g', 'Kalbfleisch'),
    (10, 3, 1, 1, 2, 4, 2, 0, 'Deziliter', 'Zutaten', 'Zutaten', 'Milchprodukt', 'dl', 'Rahm'),
    (11, 3, 1, 1, 3, 3, 1, 0, 'Stück', 'Zutaten', 'Zutaten', 'Gemüse', 'Stk', 'Zwiebel'),
    (12, 4, 1, 1, 1, 1, 250, 0, 'Gramm', 'Teig', 'Teig', 'Getreide', 'g', 'Mehl'),
    (13, 4, 1, 1, 2, 1, 125, 0, 'Gramm', 'Teig', 'Teig', 'Fett', 'g', 'Butter'),
    (14, 4, 1, 1, 3, 1, 80, 0, 'Gramm', 'Teig', 'Teig', 'Zucker', 'g', 'Zucker'),
    (15, 4, 1, 1, 4, 3, 1, 0, 'Stück', 'Teig', 'Teig', 'Ei', 'Stk', 'Ei'),
    (16, 4, 2, 2, 1, 3, 4, 0, 'Stück', 'Belag', 'Belag', 'Obst', 'Stk', 'Äpfel'),
    (17, 4, 2, 2, 2, 6, 2, 0, 'Esslöffel', 'Belag', 'Belag', 'Zucker', 'EL', 'Zucker'),
    (18, 5, 1, 1, 1, 1, 200, 0, 'Gramm', 'Zutaten', 'Zutaten', 'Süsswaren', 'g', 'dunkle Schokolade'),
    (19, 5, 1, 1, 2, 4, 3, 0, 'Deziliter', 'Zutaten', 'Zutaten', 'Milchprodukt', 'dl', 'Rahm');

INSERT INTO ZANNOTATION (Z_PK, Z_ENT, Z_OPT, ZRANGELOCATION, ZRANGELENGTH, ZRECIPE, ZTEXT) VALUES
    (1, 1, 1, 0, 12, 1, 'Am Vortag alles bereitlegen.'),
    (2, 1, 1, 13, 10, 1, 'Mehlig kochende Sorte nehmen.');

-- Food ------------------------------------------------------------------------------------------

CREATE TABLE ZFOODGROUP (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR
);

CREATE TABLE ZFOOD (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZGROUP INTEGER,
    ZIMAGENAME VARCHAR,
    ZTEXT VARCHAR,
    ZLOCK INTEGER
);

INSERT INTO ZFOODGROUP (Z_PK, ZNAME) VALUES
    (1, 'Gemüse'),
    (2, 'Getreide'),
    (3, 'Obst');

INSERT INTO ZFOOD (Z_PK, ZNAME, ZGROUP, ZIMAGENAME, ZTEXT, ZLOCK) VALUES
    (1, 'Karotte', 1, 'karotte', 'Die Karotte ist eine Wurzel. Sie ist reich an Carotin und schmeckt roh und gekocht.', 0),
    (2, 'Zucchini', 1, 'zucchini', 'Die Zucchini gehört zu den Kürbisgewächsen. Junge Früchte sind am zartesten.', 0),
    (3, 'Spinat', 1, 'spinat', 'Spinat ist ein Blattgemüse. Er fällt beim Garen stark zusammen.', 1),
    (4, 'Dinkel', 2, 'dinkel', 'Dinkel ist eine alte Weizenart mit nussigem Geschmack.', 0),
    (5, 'Apfel', 3, 'apfel', 'Der Apfel ist das bekannteste Kernobst. Er lässt sich gut lagern.', 0),
    (6, 'Birne', 3, 'birne', 'Die Birne ist ein saftiges Kernobst. Reife Birnen sind druckempfindlich.', 0);

-- Cooking methods -------------------------------------------------------------------------------

CREATE TABLE ZCOOKMETHODMAIN (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZPOSITION INTEGER
);

CREATE TABLE ZCOOKMETHODSUB (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZCOOKMETHODMAIN INTEGER,
    ZFILENAME VARCHAR,
    ZLOCK INTEGER,
    ZPOSITION INTEGER
);

INSERT INTO ZCOOKMETHODMAIN (Z_PK, ZNAME, ZPOSITION) VALUES
    (1, 'Garen in Flüssigkeit', 1),
    (2, 'Garen mit Fett', 2);

INSERT INTO ZCOOKMETHODSUB (Z_PK, ZNAME, ZCOOKMETHODMAIN, ZFILENAME, ZLOCK, ZPOSITION) VALUES
    (1, 'Blanchieren', 1, 'blanchieren', 0, 1),
    (2, 'Pochieren', 1, 'pochieren', 0, 2),
    (3, 'Sieden', 1, 'sieden', 1, 3),
    (4, 'Kurzbraten', 2, 'kurzbraten', 0, 1);

-- Dietetics -------------------------------------------------------------------------------------

CREATE TABLE ZDIETETICS (
    Z_PK INTEGER PRIMARY KEY,
    ZNAME VARCHAR,
    ZFILENAME VARCHAR,
    ZPOSITION INTEGER
);

INSERT INTO ZDIETETICS (Z_PK, ZNAME, ZFILENAME, ZPOSITION) VALUES
    (1, 'Nährstoffe', 'naehrstoffe', 1),
    (2, 'Vitamine', 'vitamine', 2),
    (3, 'Mineralstoffe', 'mineralstoffe', 3);

-- Meat parts ------------------------------------------------------------------------------------
-- ZTYPE is matched with LIKE against the strings meatpart_type_veal ('Kalb') and meatpart_type_cow
-- ('Rind'). The list title is ZNAME (string meatpart_list_column); the four gallery texts are
-- ZTEXT1 to ZTEXT4 (strings meatpart_image_lang1 to meatpart_image_lang4). ZIMAGENAME names
-- images_meat/<name>.jpg.

CREATE TABLE ZMEATPART (
    Z_PK INTEGER PRIMARY KEY,
    ZTYPE VARCHAR,
    ZSECTOR VARCHAR,
    ZPARENTPART INTEGER,
    ZNAME VARCHAR,
    ZIMAGENAME VARCHAR,
    ZTEXT1 VARCHAR,
    ZTEXT2 VARCHAR,
    ZTEXT3 VARCHAR,
    ZTEXT4 VARCHAR
);

INSERT INTO ZMEATPART (Z_PK, ZTYPE, ZSECTOR, ZPARENTPART, ZNAME, ZIMAGENAME, ZTEXT1, ZTEXT2, ZTEXT3, ZTEXT4) VALUES
    (1, 'Kalb', 'A Vorderviertel', NULL, 'Kalbsschulter', 'kalb_schulter', 'Kalbsschulter', 'Veal shoulder', 'Épaule de veau', 'Spalla di vitello'),
    (2, 'Kalb', 'A Vorderviertel', NULL, 'Kalbsbrust', 'kalb_brust', 'Kalbsbrust', 'Breast of veal', 'Poitrine de veau', 'Petto di vitello'),
    (3, 'Kalb', 'B Hinterviertel', NULL, 'Kalbsrücken', 'kalb_ruecken', 'Kalbsrücken', 'Veal loin', 'Longe de veau', 'Lombata di vitello'),
    (4, 'Kalb', 'A Vorderviertel', 1, 'Dicke Schulter', 'kalb_dicke_schulter', 'Dicke Schulter', 'Thick shoulder', 'Épaule épaisse', 'Spalla spessa'),
    (5, 'Kalb', 'A Vorderviertel', 1, 'Schulterfilet', 'kalb_schulterfilet', 'Schulterfilet', 'Shoulder fillet', 'Filet d''épaule', 'Filetto di spalla'),
    (6, 'Kalb', 'A Vorderviertel', 4, 'Schulterspitz', 'kalb_schulterspitz', 'Schulterspitz', 'Shoulder tip', 'Pointe d''épaule', 'Punta di spalla'),
    (7, 'Kalb', 'B Hinterviertel', 3, 'Kalbsfilet', 'kalb_filet', 'Kalbsfilet', 'Veal fillet', 'Filet de veau', 'Filetto di vitello'),
    (8, 'Rind', 'A Vorderviertel', NULL, 'Rindshals', 'rind_hals', 'Rindshals', 'Beef neck', 'Collier de boeuf', 'Collo di manzo'),
    (9, 'Rind', 'B Hinterviertel', NULL, 'Huft', 'rind_huft', 'Huft', 'Rump', 'Rumsteck', 'Scamone'),
    (10, 'Rind', 'A Vorderviertel', 8, 'Halsstück', 'rind_halsstueck', 'Halsstück', 'Neck piece', 'Morceau de collier', 'Pezzo di collo'),
    (11, 'Rind', 'B Hinterviertel', 9, 'Huftdeckel', 'rind_huftdeckel', 'Huftdeckel', 'Rump cap', 'Aiguillette de rumsteck', 'Copertina di scamone'),
    (12, 'Rind', 'A Vorderviertel', 10, 'Halsspitz', 'rind_halsspitz', 'Halsspitz', 'Neck tip', 'Pointe de collier', 'Punta di collo');

-- Videos ----------------------------------------------------------------------------------------
-- The video list shows the categories with ZORDERID 0, 1 and 2. VideoDatabaseHelper adds three
-- categories (Z_PK 5 to 7 after these four rows) and their videos, and the ZTHUMBNAIL column.

CREATE TABLE ZVIDEOCATEGORY (
    Z_PK INTEGER PRIMARY KEY,
    Z_ENT INTEGER,
    Z_OPT INTEGER,
    ZORDERID INTEGER,
    ZCATEGORYNAME VARCHAR
);

CREATE TABLE ZVIDEO (
    Z_PK INTEGER PRIMARY KEY,
    Z_ENT INTEGER,
    Z_OPT INTEGER,
    ZCATEGORYORDERID INTEGER,
    ZLOCK INTEGER,
    ZPOSITION INTEGER,
    ZCATEGORY INTEGER,
    ZCATEGORYNAME VARCHAR,
    ZFILENAME VARCHAR,
    ZNAME VARCHAR,
    ZTIME VARCHAR
);

INSERT INTO ZVIDEOCATEGORY (Z_PK, Z_ENT, Z_OPT, ZORDERID, ZCATEGORYNAME) VALUES
    (1, 16, 1, 0, 'Grundtechniken'),
    (2, 16, 1, 1, 'Schneidetechniken'),
    (3, 16, 1, 2, 'Anrichten'),
    (4, 16, 1, 6, 'Hygiene');

INSERT INTO ZVIDEO (Z_PK, Z_ENT, Z_OPT, ZCATEGORYORDERID, ZLOCK, ZPOSITION, ZCATEGORY, ZCATEGORYNAME, ZFILENAME, ZNAME, ZTIME) VALUES
    (1, 15, 1, 0, 0, 1, 1, 'Grundtechniken', 'https://appserver.example/video/grundtechniken-abschmecken.m3u8', 'Richtig abschmecken', '1′20″'),
    (2, 15, 1, 0, 0, 2, 1, 'Grundtechniken', 'https://appserver.example/video/grundtechniken-fond.m3u8', 'Einen Fond ansetzen', '2′05″'),
    (3, 15, 1, 1, 0, 1, 2, 'Schneidetechniken', 'https://appserver.example/video/schneiden-zwiebel.m3u8', 'Zwiebel würfeln', '1′45″'),
    (4, 15, 1, 1, 1, 2, 2, 'Schneidetechniken', 'https://appserver.example/video/schneiden-julienne.m3u8', 'Julienne schneiden', '2′30″');

-- Quiz ------------------------------------------------------------------------------------------
-- Cards are joined to categories by ZIDENTIFIER (1 to 5). The join tables pair card Z_PKs
-- (Z_10...) with image Z_PKs (Z_12...).

CREATE TABLE ZQUIZCATEGORY (
    Z_PK INTEGER PRIMARY KEY,
    ZIDENTIFIER INTEGER,
    ZNAME VARCHAR,
    ZPOSITION INTEGER
);

CREATE TABLE ZQUIZCARD (
    Z_PK INTEGER PRIMARY KEY,
    ZCATEGORY INTEGER,
    ZQUESTIONTEXT VARCHAR,
    ZANSWERTEXT VARCHAR,
    ZHINT INTEGER,
    ZKNOWN INTEGER NOT NULL DEFAULT 0,
    ZFAVORITE INTEGER NOT NULL DEFAULT 0,
    ZLOCK INTEGER
);

CREATE TABLE ZQUIZIMAGE (
    Z_PK INTEGER PRIMARY KEY,
    ZIMAGENAME VARCHAR
);

CREATE TABLE Z_10QUESTIONIMAGES (
    Z_10QUESTIONCARDS INTEGER,
    Z_12QUESTIONIMAGES INTEGER,
    PRIMARY KEY (Z_10QUESTIONCARDS, Z_12QUESTIONIMAGES)
);

CREATE TABLE Z_10ANSWERIMAGES (
    Z_10ANSWERCARDS INTEGER,
    Z_12ANSWERIMAGES INTEGER,
    PRIMARY KEY (Z_10ANSWERCARDS, Z_12ANSWERIMAGES)
);

INSERT INTO ZQUIZCATEGORY (Z_PK, ZIDENTIFIER, ZNAME, ZPOSITION) VALUES
    (1, 1, 'Betriebsorganisation', 1),
    (2, 2, 'Angebot', 2),
    (3, 3, 'Ernährung', 3),
    (4, 4, 'Kochtechnik', 4),
    (5, 5, 'Lebensmittel', 5);

INSERT INTO ZQUIZCARD (Z_PK, ZCATEGORY, ZQUESTIONTEXT, ZANSWERTEXT, ZHINT, ZKNOWN, ZFAVORITE, ZLOCK) VALUES
    (1, 1, 'Was bedeutet FIFO im Lager?', 'Was zuerst eingelagert wurde, wird zuerst verbraucht.', 12, 0, 0, 0),
    (2, 1, 'Bei welcher Temperatur lagert man frisches Fleisch?', 'Zwischen 0 und 4 °C.', 14, 0, 0, 1),
    (3, 5, 'Welches Gemüse zeigt das Bild?', 'Eine Karotte.', 40, 0, 1, 0),
    (4, 5, 'Woraus wird Dinkelmehl gemahlen?', 'Aus Dinkelkörnern.', 42, 1, 0, 0),
    (5, 3, 'Welches Vitamin bildet die Haut mit Sonnenlicht?', 'Vitamin D.', 25, 0, 0, 0);

INSERT INTO ZQUIZIMAGE (Z_PK, ZIMAGENAME) VALUES
    (1, 'quiz_karotte'),
    (2, 'quiz_karotte_schnitt');

INSERT INTO Z_10QUESTIONIMAGES (Z_10QUESTIONCARDS, Z_12QUESTIONIMAGES) VALUES (3, 1);
INSERT INTO Z_10ANSWERIMAGES (Z_10ANSWERCARDS, Z_12ANSWERIMAGES) VALUES (3, 2);

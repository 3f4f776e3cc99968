-- Content database of the stand-in content server. The server adds the settings_android row of
-- blobs itself, from config/parsedconfig.plist, so the served settings are the bundled ones.
create table blobs (name text, data blob);
create table content_items (id integer primary key, parent_fk integer, detail_fk integer,
	component_type text, app_unique_key text, title text, subtitle text, icon_data blob, icon_url text,
	display_order integer, formatter_name_fk text, extra_data blob, database_url text, tags text,
	keywords text);
insert into content_items (id, parent_fk, detail_fk, component_type, app_unique_key, title, display_order)
	values (1, 0, 0, 'root', 'root', 'Sporting News', 0);

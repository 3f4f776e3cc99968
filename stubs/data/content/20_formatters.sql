-- Data of the stand-in content server: content formatters (name -> HTML template with {title},
-- {subtitle}, {body}), content item details, and the content items the About screen example shows.
create table formatters (name text primary key, template text);
insert into formatters values ('BasicArticleFormatter',
	'<html><head></head><body><h1>{title}</h1>{body}</body></html>');
create table content_item_details (id integer primary key, body text);
insert into content_item_details values (1, '<p>Our partner brings the scores.</p>');
insert into content_item_details values (2, '<p>Who we are.</p>');
insert into content_items (id, parent_fk, detail_fk, component_type, app_unique_key, title, subtitle,
	display_order, formatter_name_fk) values
	(20, 1, 1, 'article', 'about_partner', 'Our partner', 'Partner', 1, 'BasicArticleFormatter'),
	(21, 1, 2, 'article', 'about_company', 'About us', null, 2, ''),
	(22, 1, 1, 'article', 'about_partner_old', 'Partner (old)', 'Partner', 3, 'RetiredFormatter');

-- Teams and news of the content database, read by com.renravel.nfl.data.SportsDao.
-- A team's key is its upper-case abbreviation; the logo drawable is logo_<abbreviation>_medium.
create table teams (team_key text primary key, city_name text, team_name text, abbreviation text,
	division text, wins integer, losses integer);
insert into teams values ('ARI', 'Arizona', 'Cardinals', 'ARI', 'NFC West', 10, 6);
insert into teams values ('ATL', 'Atlanta', 'Falcons', 'ATL', 'NFC South', 9, 7);
insert into teams values ('BAL', 'Baltimore', 'Ravens', 'BAL', 'AFC North', 9, 7);
insert into teams values ('BUF', 'Buffalo', 'Bills', 'BUF', 'AFC East', 6, 10);
insert into teams values ('CAR', 'Carolina', 'Panthers', 'CAR', 'NFC South', 8, 8);
insert into teams values ('CHI', 'Chicago', 'Bears', 'CHI', 'NFC North', 7, 9);
insert into teams values ('CIN', 'Cincinnati', 'Bengals', 'CIN', 'AFC North', 10, 6);
insert into teams values ('CLE', 'Cleveland', 'Browns', 'CLE', 'AFC North', 5, 11);
insert into teams values ('DAL', 'Dallas', 'Cowboys', 'DAL', 'NFC East', 11, 5);
insert into teams values ('DEN', 'Denver', 'Broncos', 'DEN', 'AFC West', 8, 8);
insert into teams values ('DET', 'Detroit', 'Lions', 'DET', 'NFC North', 2, 14);
insert into teams values ('GB', 'Green Bay', 'Packers', 'GB', 'NFC North', 11, 5);
insert into teams values ('HOU', 'Houston', 'Texans', 'HOU', 'AFC South', 9, 7);
insert into teams values ('IND', 'Indianapolis', 'Colts', 'IND', 'AFC South', 14, 2);
insert into teams values ('JAC', 'Jacksonville', 'Jaguars', 'JAC', 'AFC South', 7, 9);
insert into teams values ('KC', 'Kansas City', 'Chiefs', 'KC', 'AFC West', 4, 12);
insert into teams values ('MIA', 'Miami', 'Dolphins', 'MIA', 'AFC East', 7, 9);
insert into teams values ('MIN', 'Minnesota', 'Vikings', 'MIN', 'NFC North', 12, 4);
insert into teams values ('NE', 'New England', 'Patriots', 'NE', 'AFC East', 10, 6);
insert into teams values ('NO', 'New Orleans', 'Saints', 'NO', 'NFC South', 13, 3);
insert into teams values ('NYG', 'New York', 'Giants', 'NYG', 'NFC East', 8, 8);
insert into teams values ('NYJ', 'New York', 'Jets', 'NYJ', 'AFC East', 9, 7);
insert into teams values ('OAK', 'Oakland', 'Raiders', 'OAK', 'AFC West', 5, 11);
insert into teams values ('PHI', 'Philadelphia', 'Eagles', 'PHI', 'NFC East', 11, 5);
insert into teams values ('PIT', 'Pittsburgh', 'Steelers', 'PIT', 'AFC North', 9, 7);
insert into teams values ('SD', 'San Diego', 'Chargers', 'SD', 'AFC West', 13, 3);
insert into teams values ('SEA', 'Seattle', 'Seahawks', 'SEA', 'NFC West', 5, 11);
insert into teams values ('SF', 'San Francisco', '49ers', 'SF', 'NFC West', 8, 8);
insert into teams values ('STL', 'St. Louis', 'Rams', 'STL', 'NFC West', 1, 15);
insert into teams values ('TB', 'Tampa Bay', 'Buccaneers', 'TB', 'NFC South', 3, 13);
insert into teams values ('TEN', 'Tennessee', 'Titans', 'TEN', 'AFC South', 8, 8);
insert into teams values ('WAS', 'Washington', 'Commanders', 'WAS', 'NFC East', 4, 12);

-- news_type is 'article' or 'video'; publish_date (yyyy-MM-dd HH:mm) sorts as text.
create table news (news_id integer primary key, headline text, image_link text, publish_date text, news_type text);
-- Content filters of each news item: 'all', a conference ('American', 'National') or a team key.
create table news_filters (news_id integer, filter_key text);
insert into news values (1, 'Cowboys clinch the NFC East', null, '2010-01-04 08:00', 'article');
insert into news values (2, 'Patriots get ready for wild-card weekend', null, '2010-01-05 10:00', 'article');
insert into news values (3, 'Saints season highlights', null, '2010-01-06 12:00', 'video');
insert into news values (4, 'Colts press conference', null, '2010-01-06 18:00', 'video');
insert into news values (5, 'Chargers rest their starters', null, '2010-01-07 09:00', 'article');
insert into news values (6, 'Packers practice report', null, '2010-01-08 18:00', 'video');
insert into news values (7, 'Eagles injury update', null, '2010-01-08 11:00', 'article');
insert into news values (8, 'Ravens sign a kicker', null, '2010-01-08 16:30', 'article');
insert into news values (9, 'Cowboys defense ranks first', null, '2010-01-03 19:00', 'article');
insert into news_filters values (1, 'all'), (1, 'National'), (1, 'DAL');
insert into news_filters values (2, 'all'), (2, 'American'), (2, 'NE');
insert into news_filters values (3, 'all'), (3, 'National'), (3, 'NO');
insert into news_filters values (4, 'all'), (4, 'American'), (4, 'IND');
insert into news_filters values (5, 'all'), (5, 'American'), (5, 'SD');
insert into news_filters values (6, 'all'), (6, 'National'), (6, 'GB');
insert into news_filters values (7, 'all'), (7, 'National'), (7, 'PHI');
insert into news_filters values (8, 'all'), (8, 'American'), (8, 'BAL');
insert into news_filters values (9, 'all'), (9, 'National'), (9, 'DAL');
